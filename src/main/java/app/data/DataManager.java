/*
 * Keeps the signed-in session, the user's details, the organisation's settings and per-item values
 * in one private SharedPreferences file, and keeps the push device token in a second file. Server
 * calls go to a Retrofit ApiService that the constructor builds once. Getters fall back to fixed
 * defaults such as null, -1, 0, false or an empty object when nothing is stored. Setters write
 * through apply, which updates the in-memory values at once and saves to disk in the background.
 * Most server calls take the auth token as an argument and pass it on unchanged; the OTP,
 * registration, token-refresh, organisation-settings and coupon calls take none.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.data.network.ApiService;
import app.data.network.LiveDataCallAdapterFactory;
import app.data.network.model.ApiResponse;
import app.ui.datepicker.AppConstants;
import co.classplus.app.data.model.base.AuthTokenModel;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.batch.batchtiming.BatchTimingModel;
import co.classplus.app.data.model.jwplayer.HelpVideoData;
import co.classplus.app.data.model.login_signup_otp.GenerateOtp;
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.classplus.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.classplus.app.data.model.payments.settings.FeeSettingsModel;
import co.classplus.app.data.model.splash.OrgSettingsResponse;
import co.classplus.app.data.model.util.BlockedPackagesResponseModel;
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory;
import co.tarly.uthly.R;
import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import app.core.main.data.db.model.ContentItem;
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel;
import co.classplus.app.data.model.videostore.course.CourseListModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel;
import co.classplus.app.data.model.videostore.overview.GetOverviewModel;
import co.classplus.app.data.model.videostore.overview.LikeResponseModel;
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel;

/**
 * The app's data: the session and settings kept in SharedPreferences, and the server calls, made through
 * Retrofit at the base URL of the string resource base_url.
 */
@Singleton
public class DataManager {

    /**
     * These keys are shared by several methods; the other keys are written inline, so a getter and
     * its setter must spell a key identically, as getTotalCount and setTotalStudents do.
     */
    private static final String PREF_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    private static final String PREF_CURRENT_BATCH_ID = "PREF_KEY_CURRENT_BATCH_ID";
    private static final String PREF_DEVICE_TOKEN = "PREF_KEY_DEVICE_TOKEN";
    private static final String PREF_HELP_VIDEOS = "PREF_KEY_HELP_VIDEOS";

    /** The session and settings; the device token is kept in its own file, which a logout leaves. */
    private final SharedPreferences prefs;
    /**
     * Holds the device token together with its sent and pending flags; clearPreferences and
     * clearUserSession touch only prefs, so all three survive them.
     */
    private final SharedPreferences devicePrefs;
    /**
     * Created once per DataManager; every server method below only delegates to it and returns its
     * result unchanged.
     */
    private final ApiService api;

    @Inject
    public DataManager(Context context) {
        // The file name is the package name plus "_prefs", for example "com.example.app_prefs";
        // MODE_PRIVATE keeps it to this app.
        prefs = context.getSharedPreferences(context.getPackageName() + "_prefs", Context.MODE_PRIVATE);
        devicePrefs = context.getSharedPreferences(context.getPackageName() + "_device", Context.MODE_PRIVATE);
        // Retrofit tries call adapter factories in the order they were added and uses the first
        // that accepts a method's return type, so RxErrorHandlingCallAdapterFactory is always
        // asked before the LiveData factory. Gson converts request and response bodies. Retrofit
        // rejects a base URL whose path does not end in a slash.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()
                .create(ApiService.class);
    }

    /**
     * Null until setAccessToken stores a token, and null again after clearUserSession or
     * clearPreferences.
     */
    public String getAccessToken() {
        return prefs.getString(PREF_ACCESS_TOKEN, null);
    }

    /**
     * Because of apply, getAccessToken sees the new value at once, before the disk write finishes.
     */
    public void setAccessToken(String accessToken) {
        prefs.edit().putString(PREF_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * Returns exactly what getAccessToken returns, so it is null when no token is stored.
     */
    public String getAuthHeader() {
        return getAccessToken();
    }

    /**
     * The refresh token and its expiry time are removed by clearUserSession together with the
     * access token.
     */
    public String getRefreshToken() { return prefs.getString("PREF_KEY_REFRESH_TOKEN", null); }
    public void setRefreshToken(String token) { putString("PREF_KEY_REFRESH_TOKEN", token); }
    /**
     * Stored as a long, with no getter in this class.
     */
    public void setTokenExpiryTime(long time) { prefs.edit().putLong("PREF_KEY_TOKEN_EXPIRY", time).apply(); }
    public String getGuestToken() { return prefs.getString("PREF_KEY_GUEST_TOKEN", null); }
    public void setGuestId(int id) { putInt("PREF_KEY_GUEST_ID", id); }

    /** Signed in or out (AppConstants.LoginMode). */
    public void setLoginMode(AppConstants.LoginMode mode) { putInt("PREF_KEY_LOGIN_MODE", mode.getType()); }
    /**
     * Defaults to the logged-out type, so a fresh install or emptied preferences reads as logged
     * out. clearUserSession does not remove this key, so the stored mode stays until setLoginMode
     * or clearPreferences changes it.
     */
    public int getLoginModeType() { return prefs.getInt("PREF_KEY_LOGIN_MODE", AppConstants.LoginMode.MODE_LOGGED_OUT.getType()); }

    /** The signed-in user's role (AppConstants.UserType value), -1 when nobody is signed in. */
    public int getUserType() { return prefs.getInt("PREF_KEY_USER_TYPE", -1); }
    public void setUserType(int type) { putInt("PREF_KEY_USER_TYPE", type); }

    /**
     * Returns -1 when unset; clearUserSession removes the key, so it returns -1 again afterwards.
     */
    public int getUserId() { return prefs.getInt("PREF_KEY_USER_ID", -1); }
    public void setUserId(int id) { putInt("PREF_KEY_USER_ID", id); }
    public String getUserName() { return prefs.getString("PREF_KEY_USER_NAME", null); }
    public void setUserName(String name) { putString("PREF_KEY_USER_NAME", name); }
    public String getUserEmail() { return prefs.getString("PREF_KEY_USER_EMAIL", null); }
    public void setUserEmail(String email) { putString("PREF_KEY_USER_EMAIL", email); }
    public String getUserMobile() { return prefs.getString("PREF_KEY_USER_MOBILE", null); }
    public void setUserMobile(String mobile) { putString("PREF_KEY_USER_MOBILE", mobile); }
    public void setUserImageUrl(String url) { putString("PREF_KEY_USER_IMAGE_URL", url); }
    public void setUserDob(String dob) { putString("PREF_KEY_USER_DOB", dob); }
    public void setUserBio(String bio) { putString("PREF_KEY_USER_BIO", bio); }
    public void setUserCreatedDate(String date) { putString("PREF_KEY_USER_CREATED_DATE", date); }
    public void setSmsEnabled(int enabled) { putInt("PREF_KEY_SMS_ENABLED", enabled); }
    public void setEmailsEnabled(int enabled) { putInt("PREF_KEY_EMAILS_ENABLED", enabled); }
    public void setNotificationsEnabled(int enabled) { putInt("PREF_KEY_NOTIFICATIONS_ENABLED", enabled); }
    /**
     * Reads the key that setPremiumType writes, so it returns the last premium type string stored,
     * or null.
     */
    public String getPlanType() { return prefs.getString("PREF_KEY_PREMIUM_TYPE", null); }

    public void setTutorId(int id) { putInt("PREF_KEY_TUTOR_ID", id); }
    public void setPremiumExpiry(String expiry) { putString("PREF_KEY_PREMIUM_EXPIRY", expiry); }
    public void setPremiumStatus(int status) { putInt("PREF_KEY_PREMIUM_STATUS", status); }
    public void setPremiumType(String type) { putString("PREF_KEY_PREMIUM_TYPE", type); }
    public void setUpgradeToProModel(String json) { putString("PREF_KEY_UPGRADE_TO_PRO", json); }
    public void setStudentId(int id) { putInt("PREF_KEY_STUDENT_ID", id); }
    public void setParentsJson(String json) { putString("PREF_KEY_PARENTS", json); }
    public void setParentId(int id) { putInt("PREF_KEY_PARENT_ID", id); }
    /**
     * Children and parents are stored as raw JSON strings, and parsing them is left to the caller.
     */
    public String getChildrenJson() { return prefs.getString("PREF_KEY_CHILDREN", null); }
    public void setChildrenJson(String json) { putString("PREF_KEY_CHILDREN", json); }
    /**
     * Returns -1 while no child has been chosen.
     */
    public int getSelectedStudentId() { return prefs.getInt("PREF_KEY_SELECTED_STUDENT_ID", -1); }
    public void setSelectedStudentId(int id) { putInt("PREF_KEY_SELECTED_STUDENT_ID", id); }

    /**
     * These switches are kept under their own int keys; isFlagEnabled does not read them and looks
     * in the stored organisation details JSON instead.
     */
    public void setContentStoreFeature(int value) { putInt("PREF_KEY_CONTENT_STORE", value); }
    public void setStoreEnabled(int value) { putInt("PREF_KEY_STORE_ENABLED", value); }
    public void setGroupStudyEnabled(int value) { putInt("PREF_KEY_GROUP_STUDY", value); }
    /**
     * Stored as raw JSON; orgValue parses this string again on every flag or setting check.
     */
    public String getOrganizationDetailsJson() { return prefs.getString("PREF_KEY_ORG_DETAILS", null); }
    public void setOrganizationDetailsJson(String json) { putString("PREF_KEY_ORG_DETAILS", json); }
    public String getOrgSettingsJson() { return prefs.getString("PREF_KEY_ORG_SETTINGS", null); }
    public void setOrgSettingsJson(String json) { putString("PREF_KEY_ORG_SETTINGS", json); }
    public void setYoutubeKey(String key) { putString("PREF_KEY_YOUTUBE_KEY", key); }
    public void setWatermarkActive(int value) { putInt("PREF_KEY_WATERMARK", value); }
    public void setWebSocketEnabled(int value) { putInt("PREF_KEY_WEB_SOCKET", value); }
    public void setFacebookAppId(String id) { putString("PREF_KEY_FACEBOOK_APP_ID", id); }
    public void setTotalStudents(int count) { putInt("PREF_KEY_TOTAL_STUDENTS", count); }
    public void setOrgCreatedDate(String date) { putString("PREF_KEY_ORG_CREATED_DATE", date); }
    public void setTotalSignedUp(int count) { putInt("PREF_KEY_TOTAL_SIGNED_UP", count); }
    public void setTotalStudyMaterial(int count) { putInt("PREF_KEY_TOTAL_STUDY_MATERIAL", count); }
    public void setAppUsageStartDate(String date) { putString("PREF_KEY_APP_USAGE_START", date); }
    public void setYoutubeHtml(String html) { putString("PREF_KEY_YOUTUBE_HTML", html); }
    public void setUxCamEnabled(int value) { putInt("PREF_KEY_UXCAM", value); }
    public void setRestrictScreenCast(int value) { putInt("PREF_KEY_RESTRICT_SCREEN_CAST", value); }

    /**
     * Gson returns null for a null string, so with nothing stored the result is a new empty list,
     * never null. A stored string that is not a JSON array of videos makes Gson throw.
     */
    public ArrayList<HelpVideoData> getHelpVideos() {
        ArrayList<HelpVideoData> videos = new Gson().fromJson(prefs.getString(PREF_HELP_VIDEOS, null),
                new TypeToken<ArrayList<HelpVideoData>>() { }.getType());
        return videos != null ? videos : new ArrayList<>();
    }

    /**
     * A null list is stored as null, which SharedPreferences treats as removing the key, so the
     * next getHelpVideos returns an empty list.
     */
    public void setHelpVideos(ArrayList<HelpVideoData> videos) { putString(PREF_HELP_VIDEOS, videos == null ? null : new Gson().toJson(videos)); }

    /** A feature flag or setting of the organisation: 1 in its stored details. */
    public boolean isFlagEnabled(String name) { return orgValue(name) == 1; }
    /**
     * Does the same lookup as isFlagEnabled; both read the organisation details JSON, not the org
     * settings JSON.
     */
    public boolean isSettingEnabled(String name) { return orgValue(name) == 1; }

    /**
     * Parses the stored details on every call and returns the named top-level value as an int. It
     * returns 0 when no details are stored, the key is missing, or the value is an object, array
     * or JSON null. For example, {"store":1} and {"store":"1"} both give 1, so the flag counts as
     * enabled. {"store":1.9} also gives 1, because the number is truncated, while {"store":2}
     * gives 2 and does not count. A value such as true or "yes" makes getAsInt throw
     * NumberFormatException.
     */
    private int orgValue(String name) {
        JsonObject details = new Gson().fromJson(getOrganizationDetailsJson(), JsonObject.class);
        return details != null && details.has(name) && details.get(name).isJsonPrimitive() ? details.get(name).getAsInt() : 0;
    }

    public void setTax(float tax) { prefs.edit().putFloat("PREF_KEY_TAX", tax).apply(); }
    public void setCaretakerId(int id) { putInt("PREF_KEY_CARETAKER_ID", id); }

    public String getDeviceToken() { return devicePrefs.getString(PREF_DEVICE_TOKEN, null); }
    public void setDeviceToken(String token) { devicePrefs.edit().putString(PREF_DEVICE_TOKEN, token).apply(); }
    public void restoreDeviceToken(String token) { setDeviceToken(token); }
    /**
     * True both when no token is stored and when the stored token is an empty string.
     */
    public boolean isDeviceTokenEmpty() { return getDeviceToken() == null || getDeviceToken().isEmpty(); }
    public void setDeviceTokenSent(boolean sent) { devicePrefs.edit().putBoolean("PREF_KEY_DEVICE_TOKEN_SENT", sent).apply(); }
    /**
     * False until setDeviceTokenSent(true); because it lives in devicePrefs, clearing prefs leaves
     * it set.
     */
    public boolean isDeviceTokenRegistered() { return devicePrefs.getBoolean("PREF_KEY_DEVICE_TOKEN_SENT", false); }
    public void setDeviceTokenPending(boolean pending) { devicePrefs.edit().putBoolean("PREF_KEY_DEVICE_TOKEN_PENDING", pending).apply(); }

    /** Forgets the signed-in user: the tokens and the user's details. */
    public void clearUserSession() {
        // Removes only these eight keys. The login mode, the student, tutor, parent and caretaker
        // ids, the organisation details and the per-item keys stay until clearPreferences.
        // Chaining all removals into one editor saves them together in a single apply.
        prefs.edit().remove(PREF_ACCESS_TOKEN).remove("PREF_KEY_REFRESH_TOKEN").remove("PREF_KEY_TOKEN_EXPIRY")
                .remove("PREF_KEY_USER_TYPE").remove("PREF_KEY_USER_ID").remove("PREF_KEY_USER_NAME")
                .remove("PREF_KEY_USER_EMAIL").remove("PREF_KEY_USER_MOBILE").apply();
    }

    /**
     * Empties every key in prefs, including organisation details, help videos and per-course
     * counts, but not devicePrefs, so the device token and its flags remain.
     */
    public void clearPreferences() {
        prefs.edit().clear().apply();
    }

    /**
     * Nothing to drop here: server answers are kept only in the preferences (see clearPreferences), and the
     * cache folder is emptied by BackgroundCleanupThread off the main thread.
     */
    public void clearCache() {
    }

    /**
     * Each helper opens its own editor and applies it at once, so two calls in a row, as in
     * setSelectedState, are saved as two separate writes.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * The OTP and registration calls send no token; each request JSON goes to the server exactly
     * as the caller built it.
     */
    public Observable<GenerateOtp> generateOtp(JsonObject request) { return api.generateOtp(request); }
    public Observable<GenerateOtp> retryOtp(JsonObject request) { return api.retryOtp(request); }
    public Observable<JsonObject> verifyOtp(JsonObject request) { return api.verifyOtp(request); }
    public Observable<JsonObject> registerUser(JsonObject request) { return api.registerUser(request); }

    /**
     * Returns LiveData wrapping an ApiResponse instead of an Observable, and identifies the
     * organisation by id and code plus country code and time zone rather than by a token.
     */
    public LiveData<ApiResponse<OrgSettingsResponse>> getOrgSettings(String countryCode, String timeZone, int orgId, String orgCode) {
        return api.getOrgSettings(countryCode, timeZone, orgId, orgCode);
    }

    /**
     * Sends no auth token. Nothing in this class stores the returned tokens, so the caller passes
     * them to setAccessToken and setRefreshToken.
     */
    public Observable<AuthTokenModel> refreshAccessToken(JsonObject request) { return api.refreshAccessToken(request); }
    public Observable<OrgDetailsResponse> fetchOrganizationDetails(String token) { return api.fetchOrganizationDetails(token); }
    public Observable<FeeSettingsModel> fetchFeeSettings(String token, Integer caretakerTutorId) { return api.fetchFeeSettings(token, caretakerTutorId); }
    public Observable<BaseResponseModel> updateDeviceToken(String token, JsonObject request) { return api.updateDeviceToken(token, request); }
    public Observable<BlockedPackagesResponseModel> getBlockedPackages(String token) { return api.getBlockedPackages(token); }
    public Observable<CreateLeadResponse> createLead(String token, JsonObject request) { return api.createLead(token, request); }

    /**
     * Returns -1 when no batch has been stored; setCurrentBatchId writes this key.
     */
    public int getCurrentBatchId() {
        return prefs.getInt(PREF_CURRENT_BATCH_ID, -1);
    }

    public Observable<BatchTimingModel> getBatchTimings(String token, int batchId, String date, String filterId,
                                                        int pageSize, int offset, String supportToolsCourseId) {
        return api.getBatchTimings(token, batchId, date, filterId, pageSize, offset, supportToolsCourseId);
    }

    public Observable<co.classplus.app.data.model.leaderboard.LeaderboardResponse> getTestLeaderboard(String token, int testId,
            Integer batchTestId, String batchIds, int limit, int offset) {
        return api.getTestLeaderboard(token, testId, batchTestId, batchIds, limit, offset);
    }

    public Observable<co.classplus.app.data.model.leaderboard.LeaderboardResponse> getCourseLeaderboard(String token, int courseId,
            int contentId, int limit, int offset) {
        return api.getCourseLeaderboard(token, courseId, contentId, limit, offset);
    }

    /** The organisation's count of students, as stored by setTotalStudents. */
    public int getTotalCount() { return prefs.getInt("PREF_KEY_TOTAL_STUDENTS", 0); }

    public Observable<co.classplus.app.data.model.homework.AssignmentStudentDetailModel> getStudentHomeworkDetail(String token, int homeworkId, int studentId) {
        return api.getStudentHomeworkDetail(token, homeworkId, studentId);
    }

    public Observable<BaseResponseModel> updateStatus(String token, int homeworkId, int studentId, JsonObject params) {
        return api.updateStatus(token, homeworkId, studentId, params);
    }

    public Observable<BaseResponseModel> remindStudent(String token, int homeworkId, int studentId) {
        return api.remindStudent(token, homeworkId, studentId);
    }

    public Observable<co.classplus.app.data.model.chat.CreateConversationResponse> createConversation(String token, JsonObject request) { return api.createConversation(token, request); }
    public Observable<co.classplus.app.data.model.chatV2.ParticipantsResponseModel> getParticipants(String token, String conversationId, String search, int pageSize, int offset) {
        return api.getParticipants(token, conversationId, search, pageSize, offset);
    }
    public Observable<BaseResponseModel> updateReplyStatus(String token, JsonObject request) { return api.updateReplyStatus(token, request); }
    public Observable<BaseResponseModel> removeParticipants(String token, JsonObject request) { return api.removeParticipants(token, request); }
    public Observable<BaseResponseModel> updateConversation(String token, JsonObject request) { return api.updateConversation(token, request); }

    // contacts added to a batch, a course, as caretakers or as a parent
    public Observable<co.classplus.app.data.model.student.AddStudentErrorModel> addStudentContacts(String token, String batchId, JsonObject contacts) {
        return api.addStudentContacts(token, batchId, contacts);
    }

    public Observable<co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel> addFacultyContactsToBatch(String token, String batchId, JsonObject contacts) {
        return api.addFacultyContactsToBatch(token, batchId, contacts);
    }

    public Observable<co.classplus.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel> addFacultyContactsToCourse(String token, int courseId, JsonObject contacts) {
        return api.addFacultyContactsToCourse(token, courseId, contacts);
    }

    public Observable<co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel> addEnquiryCaretakerContacts(String token, JsonObject contacts) {
        return api.addEnquiryCaretakerContacts(token, contacts);
    }

    public Observable<co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel> addCaretakerContacts(String token, JsonObject contacts) {
        return api.addCaretakerContacts(token, contacts);
    }

    public Observable<BaseResponseModel> addParentContact(String token, JsonObject parent, int studentId) {
        return api.addParentContact(token, parent, studentId);
    }

    /** The batch the user has open; the calls that name no batch act in it. */
    public void setCurrentBatchId(int batchId) { putInt(PREF_CURRENT_BATCH_ID, batchId); }

    /**
     * Unlike the two calls below, takes no batch argument and sends getCurrentBatchId() instead,
     * so it sends -1 when no batch has been set.
     */
    public Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> getFreeResources(String token, int folderId, JsonObject params) {
        return api.getFreeResources(token, folderId, getCurrentBatchId(), params);
    }
    public Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> loadMoreBatchResources(String token, String batchId, int folderId, JsonObject params) {
        return api.loadMoreBatchResources(token, batchId, folderId, params);
    }
    public Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> searchFreeResources(String token, String batchId, int folderId, JsonObject params) {
        return api.searchFreeResources(token, batchId, folderId, params);
    }
    public Observable<BaseResponseModel> renameBatchVideo(String token, int videoId, JsonObject params) { return api.renameBatchVideo(token, videoId, params); }
    public Observable<BaseResponseModel> renameFreeResource(String token, int id, JsonObject params) { return api.renameFreeResource(token, id, params); }
    public Observable<BaseResponseModel> deleteBatchVideos(String token, JsonObject params) { return api.deleteBatchVideos(token, params); }
    public Observable<BaseResponseModel> deleteFreeResource(String token, String batchCode, int id) { return api.deleteFreeResource(token, batchCode, id); }
    public Observable<co.classplus.app.data.model.freeresources.TagsListModel> getTags(String token, int isFree, String batchCode, String search) {
        return api.getTags(token, isFree, batchCode, search);
    }
    public Observable<BaseResponseModel> setVideoActive(String token, String batchCode, int id, JsonObject params) {
        return api.setVideoActive(token, batchCode, id, params);
    }
    public Observable<BaseResponseModel> activateBatchResources(String token, JsonObject params) { return api.activateBatchResources(token, params); }
    public Observable<BaseResponseModel> deactivateBatchResources(String token, JsonObject params) { return api.deactivateBatchResources(token, params); }
    public Observable<BaseResponseModel> deleteFolder(String token, String name, JsonObject params) { return api.deleteFolder(token, name, params); }

    /**
     * The tutor and student versions return the same response type and differ only in the
     * ApiService method they call.
     */
    public Observable<co.classplus.app.data.model.batch.list.BatchList.Response> getTutorBatchDetails(String token, String batchCode) {
        return api.getTutorBatchDetails(token, batchCode);
    }

    public Observable<co.classplus.app.data.model.batch.list.BatchList.Response> getStudentBatchDetails(String token, String batchCode) {
        return api.getStudentBatchDetails(token, batchCode);
    }

    public Observable<BaseResponseModel> updateArchiveStatus(String token, String batchCode, JsonObject request) {
        return api.updateArchiveStatus(token, batchCode, request);
    }

    public Observable<BaseResponseModel> removeLiveSession(String token, int sessionId, int isAgora) {
        return api.removeLiveSession(token, sessionId, isAgora);
    }

    public Observable<co.classplus.app.data.model.studentlist.StudentListModel> getStudents(String token, String batchCode, int active,
            String filter, int limit, int offset, String search) {
        return api.getStudents(token, batchCode, active, filter, limit, offset, search);
    }

    public Observable<co.classplus.app.data.model.homework.AssignmentStudentModel> getSubmittedStudents(String token, int hwId, int limit,
            int offset, String search, String status) {
        return api.getSubmittedStudents(token, hwId, limit, offset, search, status);
    }

    public Observable<BaseResponseModel> bulkApproveStudents(String token, int hwId, JsonObject params) { return api.bulkApproveStudents(token, hwId, params); }
    public Observable<BaseResponseModel> createHomework(String token, JsonObject homework) { return api.createHomework(token, homework); }
    public Observable<BaseResponseModel> updateHomework(String token, int hwId, JsonObject homework) { return api.updateHomework(token, hwId, homework); }

    /** Uploads the file; the answer's data.url is where the server keeps it. */
    public Observable<JsonObject> uploadFile(String token, java.io.File file) {
        // OkHttp reads the file from disk as an octet-stream body only when the request is
        // written, so the file must still exist at that point; its name is sent as a separate
        // argument.
        return api.uploadFile(token, file.getName(), okhttp3.RequestBody.create(file, okhttp3.MediaType.get("application/octet-stream")));
    }

    /**
     * currPosition may be null; it is passed on unchanged with toStoreEvent.
     */
    public Observable<GetOverviewModel> getCourseOverview(String token, int courseId, boolean toStoreEvent, Integer currPosition) {
        return api.getCourseOverview(token, courseId, toStoreEvent, currPosition);
    }
    public Observable<CourseListModel> getCourseList(String token, String url) { return api.getCourseList(token, url); }
    public Observable<UpcomingListResponseModel> getUpcomingLiveSessions(String token, int courseId, int isBundle, int limit, int offset) {
        return api.getUpcomingLiveSessions(token, courseId, isBundle, limit, offset);
    }
    public Observable<LikeResponseModel> updateLikeStatus(String token, JsonObject request) { return api.updateLikeStatus(token, request); }
    /**
     * The two coupon calls take no token, unlike the other course calls around them.
     */
    public Observable<CourseCouponApplyModel> postCouponMutation(JsonObject request) { return api.postCouponMutation(request); }
    public Observable<CourseCouponsModel> getCourseCoupons(JsonObject request) { return api.getCourseCoupons(request); }
    public Observable<BaseResponseModel> addCourseToLibrary(String token, JsonObject request) { return api.addCourseToLibrary(token, request); }
    public Observable<CreateLiveSessionResponseModel> getStudentLiveSession(String token, JsonObject request) { return api.getStudentLiveSession(token, request); }
    public Observable<CreateLiveSessionResponseModel> getTutorLiveSession(String token, JsonObject request) { return api.getTutorLiveSession(token, request); }

    /** The state the user last bought in, or an unnamed one. */
    public GetOverviewModel.States getOverviewStates() {
        // Parses the stored value as a States JSON object. With nothing stored, Gson returns null
        // and a new States is returned instead, so callers never get null.
        GetOverviewModel.States state = new Gson().fromJson(prefs.getString("PREF_KEY_SELECTED_STATE", null), GetOverviewModel.States.class);
        return state == null ? new GetOverviewModel.States() : state;
    }
    /**
     * Each id gets its own key: id "abc" reads PREF_KEY_COUPON_COUNT_abc, and a null id reads a
     * key ending in "null". The count defaults to 0.
     */
    public int getCouponCount(String id) { return prefs.getInt("PREF_KEY_COUPON_COUNT_" + id, 0); }
    public int getCourseViewCount(int courseId) { return prefs.getInt("PREF_KEY_COURSE_VIEW_COUNT_" + courseId, 0); }
    /**
     * Overwrites the stored count, so counting a view means reading getCourseViewCount first and
     * writing back the sum, for example 3 then 4.
     */
    public void setCourseViewCount(int courseId, int count) { putInt("PREF_KEY_COURSE_VIEW_COUNT_" + courseId, count); }
    /**
     * Stores true under an id-suffixed key, and only clearPreferences removes it.
     */
    public void markViewed(String id) { prefs.edit().putBoolean("PREF_KEY_VIEWED_" + id, true).apply(); }
    /**
     * Serialises the item with Gson under its id, so adding an item whose id is already stored
     * overwrites the earlier copy.
     */
    public void addContent(ContentItem item) { putString("PREF_KEY_CONTENT_" + item.getId(), new Gson().toJson(item)); }
    /**
     * Returns -1 when no status is recorded; deleteDownloadStatus removes the key, so the getter
     * returns -1 again.
     */
    public int getDownloadStatus(String id) { return prefs.getInt("PREF_KEY_DOWNLOAD_STATUS_" + id, -1); }
    public void setDownloadStatus(String id, int status) { putInt("PREF_KEY_DOWNLOAD_STATUS_" + id, status); }
    public void deleteDownloadStatus(String id) { prefs.edit().remove("PREF_KEY_DOWNLOAD_STATUS_" + id).apply(); }

    // course order and purchase, the owner's course actions
    public Observable<co.classplus.app.data.model.videostore.overview.CourseStatusModel> changeCourseStatus(String token, JsonObject request) { return api.changeCourseStatus(token, request); }
    public Observable<BaseResponseModel> featureCourse(String token, JsonObject request) { return api.featureCourse(token, request); }
    public Observable<BaseResponseModel> updateSharedPerm(String token, int courseId, JsonObject request) { return api.updateSharedPerm(token, courseId, request); }
    public Observable<BaseResponseModel> removeCourse(String token, int courseId) { return api.removeCourse(token, courseId); }
    public Observable<co.classplus.app.data.model.bundlerecommendation.CartResponseModel> editCourse(String token, JsonObject request) { return api.editCourse(token, request); }
    public Observable<BaseResponseModel> buyCourse(String token, JsonObject request) { return api.buyCourse(token, request); }
    /**
     * Both batch-tab calls return a raw JsonObject that the caller reads itself.
     */
    public Observable<JsonObject> fetchBatchTab(String token, int courseId) { return api.fetchBatchTab(token, courseId); }
    public Observable<JsonObject> fetchBatchTabOrder(String token, String batchCode) { return api.fetchBatchTabOrder(token, batchCode); }
    public Observable<co.classplus.app.data.model.videostore.overview.SurveyHashModel> fetchSurveyHash(String token, String orgCode, String screen, String screenParam) { return api.fetchSurveyHash(token, orgCode, screen, screenParam); }
    /** The delivery state chosen as the default at a purchase. */
    public void setSelectedState(String key, String name) { putString("PREF_KEY_SELECTED_STATE_KEY", key); putString("PREF_KEY_SELECTED_STATE", name); }
    /**
     * Keeps one hash per type: type 2 is stored under PREF_KEY_DEEPLINK_HASH_2. Saving again for
     * the same type overwrites it, and a type never saved returns null.
     */
    public String getDeeplinkHashByType(int type) { return prefs.getString("PREF_KEY_DEEPLINK_HASH_" + type, null); }
    public void saveDeeplinkHash(String hash, int type) { putString("PREF_KEY_DEEPLINK_HASH_" + type, hash); }
    /**
     * Sends the order id as given and leaves the raw JsonObject answer for the caller to read.
     */
    public Observable<JsonObject> payOrder(String token, String orderId) { return api.payOrder(token, orderId); }

    // the overview of a course that may be a bundle
    public Observable<GetOverviewModel> getOverview(String token, int courseId, boolean isBundlingCourse) { return api.getOverview(token, courseId, isBundlingCourse); }
}
