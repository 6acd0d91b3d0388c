package co.classplus.app.data.model.homework;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.base.StudentBaseModel;

/**
 * A student of a homework's list, with the number of files of their answer.
 */
public class AssignmentStudentInfoModel extends StudentBaseModel {

    /**
     * Absent from the answer, this stays 0, the same as an answer with no files.
     */
    @SerializedName("attachments")
    @Expose
    private int attachments;

    public int getAttachments() { return attachments; }
}
