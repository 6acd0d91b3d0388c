/*
 * Declares the app's server endpoints for Retrofit, which builds the implementation from these
 * annotations. Each method has an HTTP verb and a relative path; @Path values fill the braces,
 * @Query values become URL parameters, @Header sets x-access-token, and @Body is written by the
 * configured converter. Every method but getOrgSettings returns an RxJava Observable that sends
 * its request when subscribed and emits one parsed reply or an error. getOrgSettings returns
 * LiveData<ApiResponse<...>>, which works only with LiveDataCallAdapterFactory registered. Callers
 * pass the token on each call; the OTP, register, token-refresh, org-settings and GraphQL calls
 * send none.
 */
package app.data.network;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;

import app.data.network.model.ApiResponse;
import co.classplus.app.data.model.base.AuthTokenModel;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.batch.batchtiming.BatchTimingModel;
import co.classplus.app.data.model.login_signup_otp.GenerateOtp;
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.classplus.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.classplus.app.data.model.payments.settings.FeeSettingsModel;
import co.classplus.app.data.model.splash.OrgSettingsResponse;
import co.classplus.app.data.model.util.BlockedPackagesResponseModel;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel;
import co.classplus.app.data.model.videostore.course.CourseListModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel;
import co.classplus.app.data.model.videostore.overview.GetOverviewModel;
import co.classplus.app.data.model.videostore.overview.LikeResponseModel;
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel;
import retrofit2.http.Url;

/**
 * The server's calls, as Retrofit makes them.
 */
public interface ApiService {

    /**
     * Query values that are null are dropped and ints are always sent. For batchId 12, limit 20,
     * offset 0 and the strings null, the request is v2/batches/12/timings?limit=20&offset=0.
     */
    @GET("v2/batches/{batchId}/timings")
    Observable<BatchTimingModel> getBatchTimings(@Header("x-access-token") String token, @Path("batchId") int batchId,
                                                 @Query("date") String date, @Query("filterId") String filterId,
                                                 @Query("limit") int limit, @Query("offset") int offset,
                                                 @Query("courseId") String courseId);

    /**
     * generateOtp and retryOtp share the GenerateOtp reply type, so callers can read both replies
     * the same way.
     */
    @POST("v2/otp/generate")
    Observable<GenerateOtp> generateOtp(@Body JsonObject request);

    @POST("v2/otp/retry")
    Observable<GenerateOtp> retryOtp(@Body JsonObject request);

    /**
     * The reply is a raw JsonObject, as with registerUser below, so the caller reads its fields by
     * name instead of through a model class.
     */
    @POST("v2/users/verify")
    Observable<JsonObject> verifyOtp(@Body JsonObject request);

    @POST("v2/users/register")
    Observable<JsonObject> registerUser(@Body JsonObject request);

    /**
     * Returns LiveData, not Observable, so Retrofit accepts this method only when
     * LiveDataCallAdapterFactory is added. The request starts when the LiveData is first observed.
     * orgId is an int and is always sent; a null countryCode, timeZone or orgCode is left out.
     */
    @GET("v2/orgs/settings")
    LiveData<ApiResponse<OrgSettingsResponse>> getOrgSettings(@Query("countryCode") String countryCode, @Query("timeZone") String timeZone,
                                                              @Query("orgId") int orgId, @Query("orgCode") String orgCode);

    /**
     * Sends no access-token header; everything the server gets comes in the JSON body.
     */
    @POST("v2/users/token/refresh")
    Observable<AuthTokenModel> refreshAccessToken(@Body JsonObject request);

    @GET("v2/orgs/details")
    Observable<OrgDetailsResponse> fetchOrganizationDetails(@Header("x-access-token") String token);

    /**
     * caretakerTutorId is a boxed Integer so it can be null, and a null value leaves the parameter
     * out of the query string entirely.
     */
    @GET("v2/payments/fee-settings")
    Observable<FeeSettingsModel> fetchFeeSettings(@Header("x-access-token") String token, @Query("caretakerTutorId") Integer caretakerTutorId);

    @PUT("v2/users/device-token")
    Observable<BaseResponseModel> updateDeviceToken(@Header("x-access-token") String token, @Body JsonObject request);

    @GET("v2/users/blocked-packages")
    Observable<BlockedPackagesResponseModel> getBlockedPackages(@Header("x-access-token") String token);

    @POST("v2/payments/ezcredit/lead")
    Observable<CreateLeadResponse> createLead(@Header("x-access-token") String token, @Body JsonObject request);

    /**
     * batchTestId may be null and is then omitted. batchIds is a single String query value, so
     * several ids have to be formatted into it by the caller.
     */
    @GET("v2/tests/{testId}/leaderboard")
    Observable<co.classplus.app.data.model.leaderboard.LeaderboardResponse> getTestLeaderboard(@Header("x-access-token") String token,
            @Path("testId") int testId, @Query("batchTestId") Integer batchTestId, @Query("batchIds") String batchIds,
            @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Both ids fill path segments. For courseId 5, contentId 9, limit 10 and offset 0, the request
     * is v2/courses/5/contents/9/leaderboard?limit=10&offset=0.
     */
    @GET("v2/courses/{courseId}/contents/{contentId}/leaderboard")
    Observable<co.classplus.app.data.model.leaderboard.LeaderboardResponse> getCourseLeaderboard(@Header("x-access-token") String token,
            @Path("courseId") int courseId, @Path("contentId") int contentId, @Query("limit") int limit, @Query("offset") int offset);

    @GET("v2/homeworks/{homeworkId}/students/{studentId}")
    Observable<co.classplus.app.data.model.homework.AssignmentStudentDetailModel> getStudentHomeworkDetail(@Header("x-access-token") String token, @Path("homeworkId") int homeworkId,
                                                                      @Path("studentId") int studentId);

    /**
     * Writes to the same homework/student path that getStudentHomeworkDetail reads, adding
     * /status; the JSON body holds the new values.
     */
    @PUT("v2/homeworks/{homeworkId}/students/{studentId}/status")
    Observable<BaseResponseModel> updateStatus(@Header("x-access-token") String token, @Path("homeworkId") int homeworkId,
                                               @Path("studentId") int studentId, @Body JsonObject params);

    @POST("v2/homeworks/{homeworkId}/students/{studentId}/remind")
    Observable<BaseResponseModel> remindStudent(@Header("x-access-token") String token, @Path("homeworkId") int homeworkId,
                                                @Path("studentId") int studentId);

    @POST("v2/chat/conversations")
    Observable<co.classplus.app.data.model.chat.CreateConversationResponse> createConversation(@Header("x-access-token") String token, @Body JsonObject request);

    /**
     * conversationId is a String path value, unlike the int ids elsewhere; a null search is left
     * out of the query.
     */
    @GET("v2/chat/conversations/{conversationId}/participants")
    Observable<co.classplus.app.data.model.chatV2.ParticipantsResponseModel> getParticipants(@Header("x-access-token") String token,
            @Path("conversationId") String conversationId, @Query("search") String search, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * These three PUTs all reply with BaseResponseModel and differ only in path, so the JSON body
     * alone says what changes.
     */
    @PUT("v2/chat/participants/reply")
    Observable<BaseResponseModel> updateReplyStatus(@Header("x-access-token") String token, @Body JsonObject request);

    @PUT("v2/chat/participants")
    Observable<BaseResponseModel> removeParticipants(@Header("x-access-token") String token, @Body JsonObject request);

    @PUT("v2/chat/conversations")
    Observable<BaseResponseModel> updateConversation(@Header("x-access-token") String token, @Body JsonObject request);

    // contacts added to a batch, a course, as caretakers or as a parent
    @POST("v2/batches/{batchId}/students/contacts")
    Observable<co.classplus.app.data.model.student.AddStudentErrorModel> addStudentContacts(@Header("x-access-token") String token, @Path("batchId") String batchId,
            @Body JsonObject contacts);

    /**
     * batchId is a String path value here, while addFacultyContactsToCourse takes an int courseId;
     * both send the contacts as a JSON body.
     */
    @POST("v2/batches/{batchId}/faculty/contacts")
    Observable<co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel> addFacultyContactsToBatch(@Header("x-access-token") String token, @Path("batchId") String batchId,
            @Body JsonObject contacts);

    @POST("v2/courses/{courseId}/faculty/contacts")
    Observable<co.classplus.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel> addFacultyContactsToCourse(@Header("x-access-token") String token, @Path("courseId") int courseId,
            @Body JsonObject contacts);

    /**
     * Enquiry and payment caretaker contacts go to different paths but are parsed into the same
     * AddFacultyContactsModel as batch faculty.
     */
    @POST("v2/enquiries/caretakers/contacts")
    Observable<co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel> addEnquiryCaretakerContacts(
            @Header("x-access-token") String token, @Body JsonObject contacts);

    @POST("v2/payments/caretakers/contacts")
    Observable<co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel> addCaretakerContacts(
            @Header("x-access-token") String token, @Body JsonObject contacts);

    @POST("v2/students/{studentId}/parents")
    Observable<BaseResponseModel> addParentContact(@Header("x-access-token") String token, @Body JsonObject parent,
                                                   @Path("studentId") int studentId);
    // a page of a folder's free resources (folder 0: the batch's top level)
    @POST("v2/free-resources/folders/{folderId}")
    Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> getFreeResources(@Header("x-access-token") String token,
            @Path("folderId") int folderId, @Query("batchId") int batchId, @Body JsonObject params);

    /**
     * The batch goes in the path as a String here and in searchFreeResources, whereas
     * getFreeResources sends it as an int query value.
     */
    @POST("v2/batches/{batchId}/free-resources/folders/{folderId}")
    Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> loadMoreBatchResources(@Header("x-access-token") String token,
            @Path("batchId") String batchId, @Path("folderId") int folderId, @Body JsonObject params);

    @POST("v2/batches/{batchId}/free-resources/folders/{folderId}/search")
    Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> searchFreeResources(@Header("x-access-token") String token,
            @Path("batchId") String batchId, @Path("folderId") int folderId, @Body JsonObject params);

    @PUT("v2/batches/videos/{videoId}")
    Observable<BaseResponseModel> renameBatchVideo(@Header("x-access-token") String token, @Path("videoId") int videoId, @Body JsonObject params);

    @PUT("v2/free-resources/{id}")
    Observable<BaseResponseModel> renameFreeResource(@Header("x-access-token") String token, @Path("id") int id, @Body JsonObject params);

    @retrofit2.http.HTTP(method = "DELETE", path = "v2/batches/videos", hasBody = true)
    Observable<BaseResponseModel> deleteBatchVideos(@Header("x-access-token") String token, @Body JsonObject params);

    /**
     * This delete has no body; the batch code and id in the path name the item.
     */
    @retrofit2.http.DELETE("v2/batches/{batchCode}/free-resources/{id}")
    Observable<BaseResponseModel> deleteFreeResource(@Header("x-access-token") String token, @Path("batchCode") String batchCode, @Path("id") int id);

    /**
     * isFree is an int and is always sent; a null batchCode or search is left out of the query.
     */
    @GET("v2/free-resources/tags")
    Observable<co.classplus.app.data.model.freeresources.TagsListModel> getTags(@Header("x-access-token") String token, @Query("isFree") int isFree,
            @Query("batchCode") String batchCode, @Query("search") String search);

    @PUT("v2/batches/{batchCode}/free-resources/{id}/visibility")
    Observable<BaseResponseModel> setVideoActive(@Header("x-access-token") String token, @Path("batchCode") String batchCode,
            @Path("id") int id, @Body JsonObject params);

    /**
     * Activate and deactivate differ only in their path; both send a JSON body and read a
     * BaseResponseModel.
     */
    @PUT("v2/free-resources/folders/activate")
    Observable<BaseResponseModel> activateBatchResources(@Header("x-access-token") String token, @Body JsonObject params);

    @PUT("v2/free-resources/folders/deactivate")
    Observable<BaseResponseModel> deactivateBatchResources(@Header("x-access-token") String token, @Body JsonObject params);

    @retrofit2.http.HTTP(method = "DELETE", path = "v2/free-resources/folders", hasBody = true)
    Observable<BaseResponseModel> deleteFolder(@Header("x-access-token") String token, @Query("name") String name, @Body JsonObject params);

    /**
     * Tutor and student reads of a batch use different paths but parse into the same
     * BatchList.Response.
     */
    @GET("v2/batches/{batchCode}/overview")
    Observable<co.classplus.app.data.model.batch.list.BatchList.Response> getTutorBatchDetails(@Header("x-access-token") String token, @Path("batchCode") String batchCode);

    @GET("v2/students/batches/{batchCode}/overview")
    Observable<co.classplus.app.data.model.batch.list.BatchList.Response> getStudentBatchDetails(@Header("x-access-token") String token, @Path("batchCode") String batchCode);

    @PUT("v2/batches/{batchCode}/archive")
    Observable<BaseResponseModel> updateArchiveStatus(@Header("x-access-token") String token, @Path("batchCode") String batchCode, @Body JsonObject request);

    /**
     * isAgora is a primitive int, so it is always present in the query string.
     */
    @retrofit2.http.DELETE("v2/live-sessions/{sessionId}")
    Observable<BaseResponseModel> removeLiveSession(@Header("x-access-token") String token, @Path("sessionId") int sessionId, @Query("isAgora") int isAgora);

    /**
     * For batchCode "AB", active 1, limit 20, offset 0 and a null filter and search, the request
     * is v2/batches/code/AB/students?active=1&limit=20&offset=0.
     */
    @GET("v2/batches/code/{batchCode}/students")
    Observable<co.classplus.app.data.model.studentlist.StudentListModel> getStudents(@Header("x-access-token") String token,
            @Path("batchCode") String batchCode, @Query("active") int active, @Query("filter") String filter,
            @Query("limit") int limit, @Query("offset") int offset, @Query("search") String search);

    /**
     * hwId fills the same v2/homeworks/{id} segment as homeworkId in the calls above; a null
     * search or status is omitted.
     */
    @GET("v2/homeworks/{hwId}/students")
    Observable<co.classplus.app.data.model.homework.AssignmentStudentModel> getSubmittedStudents(@Header("x-access-token") String token,
            @Path("hwId") int hwId, @Query("limit") int limit, @Query("offset") int offset, @Query("search") String search,
            @Query("status") String status);

    @POST("v2/homeworks/{hwId}/approve")
    Observable<BaseResponseModel> bulkApproveStudents(@Header("x-access-token") String token, @Path("hwId") int hwId, @Body JsonObject params);

    @POST("v2/homeworks")
    Observable<BaseResponseModel> createHomework(@Header("x-access-token") String token, @Body JsonObject homework);

    @PUT("v2/homeworks/{hwId}")
    Observable<BaseResponseModel> updateHomework(@Header("x-access-token") String token, @Path("hwId") int hwId, @Body JsonObject homework);

    /**
     * The file is sent as a raw okhttp3 RequestBody, so its media type comes from that body and no
     * converter touches it. name travels as a query value, and the reply is read as a JsonObject.
     */
    @POST("v2/files")
    Observable<JsonObject> uploadFile(@Header("x-access-token") String token, @Query("name") String name, @Body okhttp3.RequestBody file);

    /**
     * toStoreEvent is a primitive boolean and is always sent as true or false. currPosition is
     * dropped when null. getOverview below hits the same path with a different query.
     */
    @GET("v2/course/{courseId}/overview")
    Observable<GetOverviewModel> getCourseOverview(@Header("x-access-token") String token, @Path("courseId") int courseId,
                                                   @Query("toStoreEvent") boolean toStoreEvent, @Query("currPosition") Integer currPosition);

    @GET
    Observable<CourseListModel> getCourseList(@Header("x-access-token") String token, @Url String url);

    @GET("v2/course/{courseId}/live/upcoming")
    Observable<UpcomingListResponseModel> getUpcomingLiveSessions(@Header("x-access-token") String token, @Path("courseId") int courseId,
                                                                  @Query("isBundle") int isBundle, @Query("limit") int limit,
                                                                  @Query("offset") int offset);

    @PUT("v2/course/like")
    Observable<LikeResponseModel> updateLikeStatus(@Header("x-access-token") String token, @Body JsonObject request);

    /**
     * postCouponMutation and getCourseCoupons post to the same v2/graphql path with no token
     * header. They differ only in the JsonObject body and the model the reply is parsed into.
     */
    @POST("v2/graphql")
    Observable<CourseCouponApplyModel> postCouponMutation(@Body JsonObject request);

    @POST("v2/graphql")
    Observable<CourseCouponsModel> getCourseCoupons(@Body JsonObject request);

    @POST("v2/course/library")
    Observable<BaseResponseModel> addCourseToLibrary(@Header("x-access-token") String token, @Body JsonObject request);

    /**
     * Student and tutor live sessions use separate paths but share CreateLiveSessionResponseModel
     * as the reply.
     */
    @POST("v2/live/student/session")
    Observable<CreateLiveSessionResponseModel> getStudentLiveSession(@Header("x-access-token") String token, @Body JsonObject request);

    @POST("v2/live/tutor/session")
    Observable<CreateLiveSessionResponseModel> getTutorLiveSession(@Header("x-access-token") String token, @Body JsonObject request);

    // course order and purchase, the owner's course actions
    @PUT("v2/course/status")
    Observable<co.classplus.app.data.model.videostore.overview.CourseStatusModel> changeCourseStatus(@Header("x-access-token") String token, @Body JsonObject request);

    @PUT("v2/course/feature")
    Observable<BaseResponseModel> featureCourse(@Header("x-access-token") String token, @Body JsonObject request);

    @PUT("v2/course/{courseId}/permissions")
    Observable<BaseResponseModel> updateSharedPerm(@Header("x-access-token") String token, @Path("courseId") int courseId, @Body JsonObject request);

    @retrofit2.http.DELETE("v2/course/{courseId}")
    Observable<BaseResponseModel> removeCourse(@Header("x-access-token") String token, @Path("courseId") int courseId);

    /**
     * Unlike the other course actions, this reply is parsed into a CartResponseModel rather than
     * BaseResponseModel.
     */
    @POST("v2/course/order")
    Observable<co.classplus.app.data.model.bundlerecommendation.CartResponseModel> editCourse(@Header("x-access-token") String token, @Body JsonObject request);

    @POST("v2/course/purchase")
    Observable<BaseResponseModel> buyCourse(@Header("x-access-token") String token, @Body JsonObject request);

    /**
     * Both tab calls return a raw JsonObject, so callers read the tab data by key.
     */
    @GET("v2/course/{courseId}/batchTabs")
    Observable<JsonObject> fetchBatchTab(@Header("x-access-token") String token, @Path("courseId") int courseId);

    @GET("v2/batches/{batchCode}/tabOrder")
    Observable<JsonObject> fetchBatchTabOrder(@Header("x-access-token") String token, @Path("batchCode") String batchCode);

    /**
     * A null orgCode, screen or screenParam is left out of the query string.
     */
    @GET("v2/survey")
    Observable<co.classplus.app.data.model.videostore.overview.SurveyHashModel> fetchSurveyHash(@Header("x-access-token") String token, @Query("orgCode") String orgCode,
            @Query("screen") String screen, @Query("screenParam") String screenParam);

    /** The billing stand-in: the payment of an order. */
    @POST("v2/payments/{orderId}")
    Observable<JsonObject> payOrder(@Header("x-access-token") String token, @Path("orderId") String orderId);

    /**
     * Same GET path and reply model as getCourseOverview, but here only isBundlingCourse is sent,
     * always as true or false.
     */
    @GET("v2/course/{courseId}/overview")
    Observable<GetOverviewModel> getOverview(@Header("x-access-token") String token, @Path("courseId") int courseId,
                                             @Query("isBundlingCourse") boolean isBundlingCourse);
}
