/*
 * A flat, read-only holder that Gson fills from an organizationDetails object; UserLoginDetails,
 * GuestLoginDetails and OrgDetailsResponse.OrgDetailsData all embed this same type. Switches and
 * counts are ints, keys and HTML are strings, and dates stay as the server's strings with no
 * parsing here. No field has an initializer, so an absent int reads as 0 and an absent string or
 * list as null.
 */
package co.classplus.app.data.model.login_signup_otp;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.jwplayer.HelpVideoData;

/**
 * The organisation's features and figures, as the server sends them (flags are 0 or 1).
 */
public class OrganizationDetails {

    /**
     * An absent flag reads as 0, so a missing switch looks the same as one sent as 0.
     */
    @SerializedName("isContentStoreFeature") @Expose private int isContentStoreFeature;
    @SerializedName("isStoreEnabled") @Expose private int isStoreEnabled;
    @SerializedName("isGroupStudyEnabled") @Expose private int isGroupStudyEnabled;
    /**
     * helpVideos is null, not empty, when the answer has no such key.
     */
    @SerializedName("helpVideos") @Expose private ArrayList<HelpVideoData> helpVideos;
    /**
     * youtubeKey, facebookAppId and youtubeHtml are used as received and are null when missing.
     */
    @SerializedName("youtubeKey") @Expose private String youtubeKey;
    @SerializedName("isWatermarkActive") @Expose private int isWatermarkActive;
    @SerializedName("isWebSocketEnabled") @Expose private int isWebSocketEnabled;
    @SerializedName("facebookAppId") @Expose private String facebookAppId;
    /**
     * The three totals are ints taken as sent; nothing here keeps them consistent with one
     * another.
     */
    @SerializedName("totalStudents") @Expose private int totalStudents;
    /**
     * The date is kept as the raw string, so any parsing and its format are up to the caller.
     */
    @SerializedName("orgCreatedDate") @Expose private String orgCreatedDate;
    @SerializedName("totalSignedUp") @Expose private int totalSignedUp;
    @SerializedName("totalStudyMaterial") @Expose private int totalStudyMaterial;
    @SerializedName("appUsageStartDate") @Expose private String appUsageStartDate;
    @SerializedName("youtubeHtml") @Expose private String youtubeHtml;
    @SerializedName("uxCamEnabled") @Expose private int uxCamEnabled;
    @SerializedName("restrictScreenCast") @Expose private int restrictScreenCast;

    public int getIsContentStoreFeature() { return isContentStoreFeature; }
    public int getIsStoreEnabled() { return isStoreEnabled; }
    public int getIsGroupStudyEnabled() { return isGroupStudyEnabled; }
    public ArrayList<HelpVideoData> getHelpVideos() { return helpVideos; }
    public String getYoutubeKey() { return youtubeKey; }
    public int getIsWatermarkActive() { return isWatermarkActive; }
    public int getIsWebSocketEnabled() { return isWebSocketEnabled; }
    public String getFacebookAppId() { return facebookAppId; }
    public int getTotalStudents() { return totalStudents; }
    public String getOrgCreatedDate() { return orgCreatedDate; }
    public int getTotalSignedUp() { return totalSignedUp; }
    public int getTotalStudyMaterial() { return totalStudyMaterial; }
    public String getAppUsageStartDate() { return appUsageStartDate; }
    public String getYoutubeHtml() { return youtubeHtml; }
    public int getUxCamEnabled() { return uxCamEnabled; }
    public int getRestrictScreenCast() { return restrictScreenCast; }

    // whether tutors may attach voice notes to a homework
    @SerializedName("isVoiceNoteEnabled") @Expose private int isVoiceNoteEnabled;

    @SerializedName("orgCode") @Expose private String orgCode;
    public String getOrgCode() { return orgCode; }
}
