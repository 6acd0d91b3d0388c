/*
 * Gson model of one student's submission, wrapped under data on top of BaseResponseModel's fields.
 * AssignmentStudentDetail has getters only. A view reads from it the status code, the submission
 * time as the server's string, the text, the remark and the attachment URLs.
 */
package co.classplus.app.data.model.homework;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.base.BaseResponseModel;

/**
 * One student's submission of a homework, as the server answers it.
 */
public class AssignmentStudentDetailModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private AssignmentStudentDetail data;

    public AssignmentStudentDetail getData() { return data; }

    public static class AssignmentStudentDetail {

        /**
         * An int, as is studentId, so each reads 0 when its key is absent.
         */
        @SerializedName("homeworkId")
        @Expose
        private int homeworkId;

        @SerializedName("topic")
        @Expose
        private String topic;

        @SerializedName("studentId")
        @Expose
        private int studentId;

        @SerializedName("studentName")
        @Expose
        private String studentName;

        /** 0 not submitted, 1 submitted, 2 approved, 3 asked to resubmit. */
        @SerializedName("status")
        @Expose
        private int status;

        /**
         * Kept as the server's string; any parsing into a date is left to the caller.
         */
        @SerializedName("submittedAt")
        @Expose
        private String submittedAt;

        @SerializedName("text")
        @Expose
        private String text;

        /**
         * Null when the tutor has left no remark or the key is absent.
         */
        @SerializedName("remark")
        @Expose
        private String remark;

        /** The URLs of the attached files. */
        @SerializedName("attachments")
        @Expose
        private ArrayList<String> attachments;

        public int getHomeworkId() { return homeworkId; }

        public String getTopic() { return topic; }

        public int getStudentId() { return studentId; }

        public String getStudentName() { return studentName; }

        /**
         * Returns the raw code, so callers compare it against 0 to 3 themselves; an absent key
         * reads 0, the same as not submitted.
         */
        public int getStatus() { return status; }

        public String getSubmittedAt() { return submittedAt; }

        public String getText() { return text; }

        public String getRemark() { return remark; }

        public ArrayList<String> getAttachments() { return attachments; }
    }
}
