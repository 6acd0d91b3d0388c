/*
 * The session of a parent, which parseUserDetailsV2 builds when user.type is PARENT; it adds
 * parentId and children to the shared fields.
 */
package co.classplus.app.data.model.login_signup_otp;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.base.StudentBaseModel;

public class ParentLoginDetails extends UserLoginDetails {

    @SerializedName("parentId") @Expose private int parentId;
    /**
     * The list is empty by default when the key is absent, but an explicit JSON null still sets it
     * to null.
     */
    @SerializedName("children") @Expose private ArrayList<StudentBaseModel> children = new ArrayList<>();

    public int getParentId() { return parentId; }
    public ArrayList<StudentBaseModel> getChildren() { return children; }
}
