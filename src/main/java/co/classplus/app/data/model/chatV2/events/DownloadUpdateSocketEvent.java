package co.classplus.app.data.model.chatV2.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A socket event that a download changed or was deleted.
 */
public class DownloadUpdateSocketEvent extends BaseSocketEvent {
    @SerializedName("id")
    @Expose
    private String id;
    public String getId() { return id; }
    /**
     * The JSON key is isDeleted, and a missing key reads false, the same as not deleted.
     */
    @SerializedName("isDeleted")
    @Expose
    private boolean deleted;
    public boolean isDeleted() { return deleted; }
}
