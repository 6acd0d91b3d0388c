/*
 * A read-only holder that Gson fills with what a client needs for one live session: numeric ids,
 * the channel, app and chat keys, the title and tutor, the expected duration, the entity the
 * session belongs to, and display switches. CreateLiveSessionResponseModel carries one under data.
 * The class has only getters, so its values stay as parsed. A missing int reads as 0 and a missing
 * string as null.
 */
package co.classplus.app.data.model.liveClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live class session to join or start.
 */
public class LiveSession {
    /**
     * This is parsed as an int, so a value beyond the int range fails the whole parse rather than
     * wrapping around.
     */
    @SerializedName("uid")
    @Expose
    private int uid;
    @SerializedName("channelName")
    @Expose
    private String channelName;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("agoraId")
    @Expose
    private String agoraId;
    @SerializedName("chatId")
    @Expose
    private String chatId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("tutorName")
    @Expose
    private String tutorName;
    @SerializedName("expectedDuration")
    @Expose
    private int expectedDuration;
    @SerializedName("liveSessionId")
    @Expose
    private int liveSessionId;
    /**
     * entityType and entityId arrive as a pair, separate from liveSessionId; this class does not
     * check that they agree.
     */
    @SerializedName("entityType")
    @Expose
    private String entityType;
    @SerializedName("entityId")
    @Expose
    private int entityId;
    @SerializedName("cameraProfileMobile")
    @Expose
    private String cameraProfileMobile;
    /**
     * lowQuality, orientationMode and the three show fields are plain ints with no range enforced
     * here, so callers decide what each value means.
     */
    @SerializedName("lowQuality")
    @Expose
    private int lowQuality;
    @SerializedName("orientationMode")
    @Expose
    private int orientationMode;
    @SerializedName("showVideo")
    @Expose
    private int showVideo;
    @SerializedName("showAspectRatio")
    @Expose
    private int showAspectRatio;
    @SerializedName("showFaceDetection")
    @Expose
    private int showFaceDetection;
    public int getUid() { return uid; }
    public String getChannelName() { return channelName; }
    public String getAppId() { return appId; }
    public String getAgoraId() { return agoraId; }
    public String getChatId() { return chatId; }
    public String getTitle() { return title; }
    public String getTutorName() { return tutorName; }
    public int getExpectedDuration() { return expectedDuration; }
    public int getLiveSessionId() { return liveSessionId; }
    public String getEntityType() { return entityType; }
    public int getEntityId() { return entityId; }
    public String getCameraProfileMobile() { return cameraProfileMobile; }
    public int getLowQuality() { return lowQuality; }
    public int getOrientationMode() { return orientationMode; }
    public int getShowVideo() { return showVideo; }
    public int getShowAspectRatio() { return showAspectRatio; }
    public int getShowFaceDetection() { return showFaceDetection; }
}
