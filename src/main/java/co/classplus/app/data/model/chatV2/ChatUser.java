package co.classplus.app.data.model.chatV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.base.UserBaseModel;

/**
 * A participant of a conversation: the user, their photo, the line under their name, their role label and
 * permissions.
 */
public class ChatUser extends UserBaseModel {

    /**
     * subName and label are display strings and stay null when absent.
     */
    @SerializedName("subName")
    @Expose
    private String subName;

    @SerializedName("label")
    @Expose
    private String label;

    /**
     * permissions is null when the server sends none, and the admin and reply flags are then
     * unreachable.
     */
    @SerializedName("permissions")
    @Expose
    private Permissions permissions;

    public String getSubName() { return subName; }

    public String getLabel() { return label; }

    public Permissions getPermissions() { return permissions; }

    /** The user's role (AppConstants.UserType value). */
    public int getUserType() { return getType(); }
}
