/*
 * Gson maps a reply's data object onto UpcomingDataModel, whose list key holds the upcoming live
 * classes. Callers go through two getters to reach the list.
 */
package co.classplus.app.data.model.videostore.overview.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A page of a course's upcoming live classes.
 */
public class UpcomingListResponseModel {
    @SerializedName("data")
    @Expose
    private UpcomingDataModel upcomingDataModel;
    public UpcomingDataModel getUpcomingDataModel() { return upcomingDataModel; }

    public static class UpcomingDataModel {
        /**
         * Null when the reply has no list key, so callers must check before iterating.
         */
        @SerializedName("list")
        @Expose
        private ArrayList<UpcomingLiveModel> upcomingLiveModelList;
        public ArrayList<UpcomingLiveModel> getUpcomingLiveModelList() { return upcomingLiveModelList; }
    }
}
