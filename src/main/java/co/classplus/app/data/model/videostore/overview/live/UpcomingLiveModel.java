/*
 * Gson fills this read-only model with one upcoming live class: id, title, start time, and a live
 * card reused from the batch overview model.
 */
package co.classplus.app.data.model.videostore.overview.live;

import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An upcoming live class of a course.
 */
public class UpcomingLiveModel {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as the string the server sent; no date parsing happens here.
     */
    @SerializedName("startTime")
    @Expose
    private String startTime;
    /**
     * Same LiveCard type the batch overview parses, so one card layout can render both.
     */
    @SerializedName("liveCard")
    @Expose
    private BatchDetailsModel.LiveCard liveCard;
    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getStartTime() { return startTime; }
    public BatchDetailsModel.LiveCard getLiveCard() { return liveCard; }
}
