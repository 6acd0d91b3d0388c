package co.classplus.app.data.model.chatV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a participant may do in a conversation: admin or not, and whether they may reply (AppConstants.YesNo values).
 */
public class Permissions {

    /**
     * Both flags are int, so a missing key reads 0, not null.
     */
    @SerializedName("isAdmin")
    @Expose
    private int isAdmin;

    @SerializedName("canReply")
    @Expose
    private int canReply;

    public int getIsAdmin() { return isAdmin; }

    public int getCanReply() { return canReply; }
}
