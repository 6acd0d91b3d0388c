/*
 * The session of a student, which parseUserDetailsV2 builds when user.type is STUDENT; it adds
 * studentId and the student's parents.
 */
package co.classplus.app.data.model.login_signup_otp;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.base.UserBaseModel;

public class StudentLoginDetails extends UserLoginDetails {

    @SerializedName("studentId") @Expose private int studentId;
    /**
     * The list is empty when the key is absent, but null when the answer sends null.
     */
    @SerializedName("parents") @Expose private ArrayList<UserBaseModel> parents = new ArrayList<>();

    public int getStudentId() { return studentId; }
    public ArrayList<UserBaseModel> getParents() { return parents; }
}
