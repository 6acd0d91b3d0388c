/*
 * Wraps a page of a batch's students under data: the students of this page and totalCount, which
 * is read from the answer rather than counted from the list.
 */
package co.classplus.app.data.model.studentlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.StudentBaseModel;

/**
 * A page of a batch's students.
 */
public class StudentListModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private StudentsList studentsList;

    public StudentsList getStudentsList() { return studentsList; }

    public static class StudentsList {

        /**
         * The list is empty by default when the key is absent, but an explicit JSON null still
         * sets it to null.
         */
        @SerializedName("students")
        @Expose
        private ArrayList<StudentBaseModel> students = new ArrayList<>();

        @SerializedName("totalCount")
        @Expose
        private int totalCount;

        public ArrayList<StudentBaseModel> getStudents() { return students; }

        public int getTotalCount() { return totalCount; }
    }
}
