package co.classplus.app.data.model.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import co.classplus.app.data.model.base.BaseResponseModel;

/**
 * The answer to adding contacts as students of a batch: data is there only when some contacts could not be
 * added, those already in the batch and those whose number is not valid.
 */
public class AddStudentErrorModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private AddStudentError addStudentError;

    public AddStudentError getAddStudentError() { return addStudentError; }

    public static class AddStudentError {

        /**
         * Elements are read as plain Objects: Gson gives maps for JSON objects and Double for
         * every number.
         */
        @SerializedName("duplicateStudents")
        @Expose
        private List<Object> duplicateStudents;

        /**
         * Both lists are null when their keys are absent.
         */
        @SerializedName("invalidContacts")
        @Expose
        private List<Object> invalidContacts;

        public List<Object> getDuplicateStudents() { return duplicateStudents; }

        public List<Object> getInvalidContacts() { return invalidContacts; }
    }
}
