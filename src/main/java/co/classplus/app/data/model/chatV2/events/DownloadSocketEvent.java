package co.classplus.app.data.model.chatV2.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A socket event about a download's progress.
 */
public class DownloadSocketEvent extends BaseSocketEvent {
    /**
     * This is the download's id as a string, and it is null when the event lacks it.
     */
    @SerializedName("id")
    @Expose
    private String id;
    public String getId() { return id; }
}
