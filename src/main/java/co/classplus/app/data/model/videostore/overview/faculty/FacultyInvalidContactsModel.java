package co.classplus.app.data.model.videostore.overview.faculty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A contact that could not be added as faculty of a course.
 */
public class FacultyInvalidContactsModel {

    /**
     * No getters: only Gson writes these fields, by reflection.
     */
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("mobile")
    @Expose
    private String mobile;
}
