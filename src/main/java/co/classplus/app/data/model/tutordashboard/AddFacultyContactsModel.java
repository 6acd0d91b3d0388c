package co.classplus.app.data.model.tutordashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.NameId;

/**
 * The answer to adding contacts as faculty or caretakers: data is there only when some contacts could not be
 * added, with the ones that were added in the same call.
 */
public class AddFacultyContactsModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private AddFacultyError addFacultyError;

    public AddFacultyError getAddFacultyError() { return addFacultyError; }

    public static class AddFacultyError {

        /**
         * Those added in this same call, even though others in it failed.
         */
        @SerializedName("coownersDataAddedNow")
        @Expose
        private ArrayList<NameId> coownersDataAddedNow;

        /**
         * Read as plain Objects: Gson gives maps for JSON objects and Double for every number;
         * null when the key is absent.
         */
        @SerializedName("duplicateFaculty")
        @Expose
        private List<Object> duplicateFaculty;

        @SerializedName("invalidContacts")
        @Expose
        private List<Object> invalidContacts;

        public ArrayList<NameId> getCoownersDataAddedNow() { return coownersDataAddedNow; }

        public List<Object> getDuplicateFaculty() { return duplicateFaculty; }

        public List<Object> getInvalidContacts() { return invalidContacts; }
    }
}
