/*
 * Wraps a homework's student page under data: Gson fills students, each with the attachment count
 * of its answer, and totalCount, and both are read-only afterwards.
 */
package co.classplus.app.data.model.homework;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.base.BaseResponseModel;

/**
 * A page of a homework's students.
 */
public class AssignmentStudentModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() { return data; }

    public static class Data {

        /**
         * There is no initializer, so students is null, not empty, when the answer omits the key.
         */
        @SerializedName("students")
        @Expose
        private ArrayList<AssignmentStudentInfoModel> students;

        @SerializedName("totalCount")
        @Expose
        private int totalCount;

        public ArrayList<AssignmentStudentInfoModel> getStudents() { return students; }

        public int getTotalCount() { return totalCount; }
    }
}
