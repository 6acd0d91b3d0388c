/*
 * Holds a heading, a url and a list of CourseBaseModel entries, read by Gson from one card object.
 */
package co.classplus.app.data.model.videostore.course;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A card of courses under a course overview, filled from its url.
 */
public class CourseFooterModel {
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("courses")
    @Expose
    private ArrayList<CourseBaseModel> courses;
    public String getHeading() { return heading; }
    public String getUrl() { return url; }
    public ArrayList<CourseBaseModel> getCourses() { return courses; }
    /**
     * The only setter, so courses is the one field that can be replaced after parsing; the list is
     * stored as passed, not copied.
     */
    public void setCourses(ArrayList<CourseBaseModel> courses) { this.courses = courses; }
}
