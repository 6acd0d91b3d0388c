/*
 * Holds one course content entry as Gson reads it from JSON, each field bound to the key named in
 * its @SerializedName. Video fields (url, vidKey, the duration fields and the video count and
 * duration fields) sit beside test fields (testId, testUrl, the attempt counts, scoredMarks), so
 * for any one item many fields keep their default: null for boxed types, 0 for int. The class and
 * its nested Emblem implement Serializable, so an instance can be written whole with Java
 * serialization. Only status, lastSeek, sourceType and courseId can change after parsing.
 */
package co.classplus.app.data.model.videostore.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A course content item: a video, a file or a test.
 */
public class ContentBaseModel implements Serializable {
    /**
     * Primitive int, so a missing key leaves 0, which cannot be told apart from a real 0;
     * courseId, isTestNative and the two attempt counts behave the same way.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("contentType")
    @Expose
    private Integer contentType;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("vidKey")
    @Expose
    private String vidKey;
    /**
     * duration and durationInMiliSecond come from two separate keys, one as text and one as a
     * number; neither is computed from the other, so they can disagree.
     */
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("durationInMiliSecond")
    @Expose
    private Long durationInMiliSecond;
    @SerializedName("host")
    @Expose
    private String host;
    @SerializedName("lastSeek")
    @Expose
    private Long lastSeek;
    @SerializedName("videoCountAvailable")
    @Expose
    private Integer videoCountAvailable;
    @SerializedName("videoDurationAvailable")
    @Expose
    private Long videoDurationAvailable;
    @SerializedName("videoMaxDuration")
    @Expose
    private Long videoMaxDuration;
    @SerializedName("videoMaxCount")
    @Expose
    private Integer videoMaxCount;
    @SerializedName("securedDownloads")
    @Expose
    private Integer securedDownloads;
    @SerializedName("videoType")
    @Expose
    private String videoType;
    @SerializedName("sourceType")
    @Expose
    private String sourceType;
    @SerializedName("courseId")
    @Expose
    private int courseId;
    @SerializedName("testId")
    @Expose
    private String testId;
    @SerializedName("cmsAccessToken")
    @Expose
    private String cmsAccessToken;
    @SerializedName("testUrl")
    @Expose
    private String testUrl;
    @SerializedName("typeOfTest")
    @Expose
    private Integer typeOfTest;
    /**
     * An int rather than a boolean, so the JSON value must be a number; getIsTestNative returns it
     * unchanged.
     */
    @SerializedName("isTestNative")
    @Expose
    private int isTestNative;
    @SerializedName("numberOfAttemptsRemaining")
    @Expose
    private int numberOfAttemptsRemaining;
    @SerializedName("totalAttempts")
    @Expose
    private int totalAttempts;
    @SerializedName("scoredMarks")
    @Expose
    private Double scoredMarks;
    /**
     * Emblem must also implement Serializable, or writing this object with Java serialization
     * would throw NotSerializableException.
     */
    @SerializedName("emblem")
    @Expose
    private Emblem emblem;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public Integer getContentType() { return contentType; }
    public Integer getStatus() { return status; }
    /**
     * One of four setters (status, lastSeek, sourceType, courseId); every other field stays as
     * Gson filled it.
     */
    public void setStatus(Integer status) { this.status = status; }
    public String getUrl() { return url; }
    public String getVidKey() { return vidKey; }
    public String getDuration() { return duration; }
    public Long getDurationInMiliSecond() { return durationInMiliSecond; }
    public String getHost() { return host; }
    public Long getLastSeek() { return lastSeek; }
    public void setLastSeek(Long lastSeek) { this.lastSeek = lastSeek; }
    public Integer getVideoCountAvailable() { return videoCountAvailable; }
    public Long getVideoDurationAvailable() { return videoDurationAvailable; }
    public Long getVideoMaxDuration() { return videoMaxDuration; }
    public Integer getVideoMaxCount() { return videoMaxCount; }
    public Integer getSecuredDownloads() { return securedDownloads; }
    public String getVideoType() { return videoType; }
    public String getSourceType() { return sourceType; }
    public void setSourceType(String sourceType) { this.sourceType = sourceType; }
    public int getCourseId() { return courseId; }
    public void setCourseId(int courseId) { this.courseId = courseId; }
    public String getTestId() { return testId; }
    public String getCmsAccessToken() { return cmsAccessToken; }
    public String getTestUrl() { return testUrl; }
    public Integer getTypeOfTest() { return typeOfTest; }
    public int getIsTestNative() { return isTestNative; }
    public int getNumberOfAttemptsRemaining() { return numberOfAttemptsRemaining; }
    public int getTotalAttempts() { return totalAttempts; }
    public Double getScoredMarks() { return scoredMarks; }
    public Emblem getEmblem() { return emblem; }

    /**
     * Badge text and color strings, kept exactly as received; the class has no setters.
     */
    public static class Emblem implements Serializable {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("color")
        @Expose
        private String color;
        public String getText() { return text; }
        public String getColor() { return color; }
    }
}
