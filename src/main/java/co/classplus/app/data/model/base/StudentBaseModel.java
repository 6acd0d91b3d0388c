package co.classplus.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentBaseModel extends UserBaseModel {

    /**
     * Separate from the inherited user id; 0 when absent.
     */
    @SerializedName("studentId")
    @Expose
    private int studentId;

    public int getStudentId() { return studentId; }

    // the text of the student's row in a list
    public CharSequence getItemName() { return getName(); }
}
