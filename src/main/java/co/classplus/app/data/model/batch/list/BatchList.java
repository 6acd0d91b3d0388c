/*
 * Holds a batch's overview as Gson maps it from the server's JSON, with each field bound to its
 * key by @SerializedName. The nested LiveCard, Emblem and Response types carry the live-class
 * cards and the server's wrapper. Parcelling does not write fields one by one: writeToParcel turns
 * the whole object, nested lists and cards included, into one JSON string, and CREATOR parses that
 * string back. The JSON keys are therefore the parcel format. Apart from setBatchCode, only Gson
 * sets the fields.
 */
package co.classplus.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.data.model.base.StudentBaseModel;
import co.classplus.app.data.model.batch.overview.Timing;
import co.classplus.app.data.model.batch.settings.BatchOwner;
import co.classplus.app.data.model.dynamiccards.CTAModel;
import co.classplus.app.data.model.liveClasses.CreditsExhaustedMessage;
import co.classplus.app.data.model.notices.history.NoticeHistory;
import co.classplus.app.data.model.peerchallenge.ScoreBoardSummary;

/**
 * A batch as its overview shows it: details, weekly timings, counts, the first students and faculty, notices,
 * live cards and scoreboard. Parcelled as its JSON.
 */
public class BatchList implements Parcelable {

    /**
     * Declared int, so JSON without batchId leaves it 0 rather than null; the same holds for
     * ownerId and absentStudents.
     */
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("batchCode")
    private String batchCode;
    @SerializedName("name")
    private String name;
    @SerializedName("subjects")
    private ArrayList<String> subjects;
    @SerializedName("courseName")
    private String courseName;
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("subjectName")
    private String subjectName;
    @SerializedName("createdDate")
    private String createdDate;
    @SerializedName("ownerId")
    private int ownerId;
    /**
     * The boxed counts and flag (isArchive, presentStudents, currentStudentsCount,
     * requestedStudentsCount) stay null when their key is absent, so check them before unboxing to
     * int.
     */
    @SerializedName("isArchive")
    private Integer isArchive;
    @SerializedName("presentStudents")
    private Integer presentStudents;
    @SerializedName("absentStudents")
    private int absentStudents;
    @SerializedName("currentStudentsCount")
    private Integer currentStudentsCount;
    @SerializedName("requestedStudentsCount")
    private Integer requestedStudentsCount;
    @SerializedName("shareMessage")
    private String shareMessage;
    /**
     * Gson builds these Timing objects from JSON, both from the server and when un-parcelling, so
     * Timing's own CREATOR is not used here; the list is null when the key is missing.
     */
    @SerializedName("timings")
    private ArrayList<Timing> timings;
    /**
     * Nothing ties the size of this list to currentStudentsCount; the two come separately from the
     * JSON.
     */
    @SerializedName("students")
    private ArrayList<StudentBaseModel> students;
    @SerializedName("faculties")
    private ArrayList<BatchOwner> faculties;
    @SerializedName("announcements")
    private ArrayList<NoticeHistory> announcements;
    /**
     * liveCard and zoomLiveCard share the LiveCard type and are read independently; either may be
     * null.
     */
    @SerializedName("liveCard")
    private LiveCard liveCard;
    @SerializedName("zoomLiveCard")
    private LiveCard zoomLiveCard;
    @SerializedName("scoreboardSummary")
    private ScoreBoardSummary scoreboardSummary;

    /**
     * Each getter returns the field itself, not a copy, so changing a returned list changes this
     * object and what a later writeToParcel writes.
     */
    public int getBatchId() { return batchId; }
    public String getBatchCode() { return batchCode; }
    /**
     * The only setter; the new code goes into the JSON at the next writeToParcel.
     */
    public void setBatchCode(String batchCode) { this.batchCode = batchCode; }
    public String getName() { return name; }
    public ArrayList<String> getSubjects() { return subjects; }
    public String getCourseName() { return courseName; }
    public String getCategoryName() { return categoryName; }
    public String getSubjectName() { return subjectName; }
    public String getCreatedDate() { return createdDate; }
    public int getOwnerId() { return ownerId; }
    public Integer getIsArchive() { return isArchive; }
    public Integer getPresentStudents() { return presentStudents; }
    public int getAbsentStudents() { return absentStudents; }
    public Integer getCurrentStudentsCount() { return currentStudentsCount; }
    public Integer getRequestedStudentsCount() { return requestedStudentsCount; }
    public String getShareMessage() { return shareMessage; }
    public ArrayList<Timing> getTimings() { return timings; }
    public ArrayList<StudentBaseModel> getStudents() { return students; }
    public ArrayList<BatchOwner> getFaculties() { return faculties; }
    public ArrayList<NoticeHistory> getAnnouncements() { return announcements; }
    public LiveCard getLiveCard() { return liveCard; }
    public LiveCard getZoomLiveCard() { return zoomLiveCard; }
    public ScoreBoardSummary getScoreboardSummary() { return scoreboardSummary; }

    /**
     * Default Gson skips static fields, so CREATOR is left out and only the annotated instance
     * fields are written; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel gets exactly one string, so reading must take exactly one readString, as
        // createFromParcel does.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchList> CREATOR = new Creator<BatchList>() {
        @Override
        public BatchList createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), BatchList.class);
        }

        @Override
        public BatchList[] newArray(int size) {
            // Returns an array of size nulls for the Parcel machinery to fill.
            return new BatchList[size];
        }
    };

    /** A live class of the batch as a card: texts, emblems, the action and what the viewer may do with it. */
    public static class LiveCard {
        @SerializedName("liveSessionId")
        private int liveSessionId;
        /**
         * Boxed, so null when absent; canEdit, canDelete and canStartnew are boxed too, while
         * liveSessionId, isLiveClassEligible and showRechargeButton are int and read 0 when
         * absent.
         */
        @SerializedName("isAgora")
        private Integer isAgora;
        @SerializedName("imageUrl")
        private String imageUrl;
        @SerializedName("text")
        private String text;
        @SerializedName("text2")
        private String text2;
        @SerializedName("canEdit")
        private Integer canEdit;
        @SerializedName("canDelete")
        private Integer canDelete;
        @SerializedName("canStartnew")
        private Integer canStartnew;
        /**
         * The action uses the dynamic-cards CTAModel, which also carries the credits-exhausted
         * prompt.
         */
        @SerializedName("cta")
        private CTAModel cta;
        /**
         * emblem and emblem2 are separate labels of the same Emblem type; either may be null.
         */
        @SerializedName("emblem")
        private Emblem emblem;
        @SerializedName("emblem2")
        private Emblem emblem2;
        @SerializedName("creditsExhaustedMessage")
        private CreditsExhaustedMessage creditsExhaustedMessage;
        @SerializedName("isLiveClassEligible")
        private int isLiveClassEligible;
        @SerializedName("eligibilityText")
        private String eligibilityText;
        @SerializedName("showRechargeButton")
        private int showRechargeButton;

        public int getLiveSessionId() { return liveSessionId; }
        public Integer getIsAgora() { return isAgora; }
        public String getImageUrl() { return imageUrl; }
        public String getText() { return text; }
        public String getText2() { return text2; }
        public Integer getCanEdit() { return canEdit; }
        public Integer getCanDelete() { return canDelete; }
        public Integer getCanStartnew() { return canStartnew; }
        public CTAModel getCta() { return cta; }
        public Emblem getEmblem() { return emblem; }
        public Emblem getEmblem2() { return emblem2; }
        public CreditsExhaustedMessage getCreditsExhaustedMessage() { return creditsExhaustedMessage; }
        public int getIsLiveClassEligible() { return isLiveClassEligible; }
        public String getEligibilityText() { return eligibilityText; }
        public int getShowRechargeButton() { return showRechargeButton; }
    }

    /** A label on a live card, with an icon or its own text and background colours. */
    public static class Emblem {
        @SerializedName("text")
        private String text;
        @SerializedName("iconUrl")
        private String iconUrl;
        @SerializedName("color")
        private String color;
        @SerializedName("bgColor")
        private String bgColor;

        public String getText() { return text; }
        public String getIconUrl() { return iconUrl; }
        public String getColor() { return color; }
        public String getBgColor() { return bgColor; }
    }

    /** The server's answer to a batch's details: the batch, and a co-owner's permissions when the viewer is one. */
    public static class Response {
        /**
         * Null when the answer has no data key.
         */
        @SerializedName("data")
        private BatchList data;
        /**
         * Null when the key is absent, as it is for viewers who are not co-owners.
         */
        @SerializedName("coownerSettings")
        private BatchCoownerSettings coownerSettings;

        public BatchList getData() { return data; }
        public BatchCoownerSettings getCoownerSettings() { return coownerSettings; }
    }
}
