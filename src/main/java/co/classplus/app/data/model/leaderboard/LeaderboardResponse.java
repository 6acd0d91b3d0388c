package co.classplus.app.data.model.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.NameId;

/**
 * A page of a test's leaderboard, with the count of all its rows, the test's name and the batches it can
 * be filtered by.
 */
public class LeaderboardResponse extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() { return data; }

    public static class Data {

        @SerializedName("testName")
        @Expose
        private String testName;

        /**
         * Counts every row of the leaderboard, so it can exceed the size of this page's list.
         */
        @SerializedName("totalCount")
        @Expose
        private int totalCount;

        /**
         * No initial value: without their keys, this list and batches are null, not empty.
         */
        @SerializedName("leaderboard")
        @Expose
        private ArrayList<Leaderboard> leaderboard;

        @SerializedName("batches")
        @Expose
        private ArrayList<NameId> batches;

        public String getTestName() { return testName; }

        public int getTotalCount() { return totalCount; }

        public ArrayList<Leaderboard> getLeaderboard() { return leaderboard; }

        public ArrayList<NameId> getBatches() { return batches; }
    }
}
