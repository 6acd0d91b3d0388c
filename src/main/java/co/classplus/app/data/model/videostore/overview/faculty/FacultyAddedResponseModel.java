package co.classplus.app.data.model.videostore.overview.faculty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import co.classplus.app.data.model.base.BaseResponseModel;

/**
 * The answer to adding contacts as faculty of a course: data is there only when some numbers were not valid.
 */
public class FacultyAddedResponseModel extends BaseResponseModel {

    /**
     * Null when the response has no data object, which per the class comment means no number was
     * rejected.
     */
    @SerializedName("data")
    @Expose
    private FacultyAddedDataModel facultyAddedDataModel;

    public FacultyAddedDataModel getFacultyAddedDataModel() { return facultyAddedDataModel; }

    public static class FacultyAddedDataModel {

        @SerializedName("invalidContactsList")
        @Expose
        private List<FacultyInvalidContactsModel> invalidContactsList;

        /**
         * May still be null inside a present data object if the server omits the list.
         */
        public List<FacultyInvalidContactsModel> getInvalidContactsList() { return invalidContactsList; }
    }
}
