/*
 * Wraps a page of courses: the JSON data object is read into CourseList, which holds the courses
 * and a totalCount.
 */
package co.classplus.app.data.model.videostore.course;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A list of courses.
 */
public class CourseListModel {
    @SerializedName("data")
    @Expose
    private CourseList courseList;
    public CourseList getCourseList() { return courseList; }

    public static class CourseList {
        @SerializedName("courses")
        @Expose
        private ArrayList<CourseBaseModel> courses;
        /**
         * Read from its own key, not computed from the list, so it can differ from
         * getCourses().size(); it is 0 when absent.
         */
        @SerializedName("totalCount")
        @Expose
        private int totalCount;
        public ArrayList<CourseBaseModel> getCourses() { return courses; }
        public int getTotalCount() { return totalCount; }
    }
}
