/*
 * Gson reads the data object of the response into BatchTimingData, and every field has only a
 * getter. The dates stay the strings the server sent, and both student counts are Integer, so a
 * missing count reads as null rather than 0.
 */
package co.classplus.app.data.model.batch.batchtiming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.batch.overview.Timing;

/**
 * A page of a batch's class timings on one day.
 */
public class BatchTimingModel {

    @SerializedName("data")
    @Expose
    private BatchTimingData data;

    /**
     * Null when the response has no data object.
     */
    public BatchTimingData getData() {
        return data;
    }

    public static class BatchTimingData {

        @SerializedName("selectedDates")
        @Expose
        private ArrayList<String> selectedDates;

        @SerializedName("timings")
        @Expose
        private ArrayList<Timing> timings;

        /**
         * Callers must check for null before unboxing either count.
         */
        @SerializedName("totalStudentCount")
        @Expose
        private Integer totalStudentCount;

        @SerializedName("totalStudentInBatch")
        @Expose
        private Integer totalStudentInBatch;

        public ArrayList<String> getSelectedDates() {
            return selectedDates;
        }

        public ArrayList<Timing> getTimings() {
            return timings;
        }

        public Integer getTotalStudentCount() {
            return totalStudentCount;
        }

        public Integer getTotalStudentInBatch() {
            return totalStudentInBatch;
        }
    }
}
