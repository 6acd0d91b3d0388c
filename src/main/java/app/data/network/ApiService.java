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

    @GET("v2/batches/{batchId}/timings")
    Observable<BatchTimingModel> getBatchTimings(@Header("x-access-token") String token, @Path("batchId") int batchId,
                                                 @Query("date") String date, @Query("filterId") String filterId,
                                                 @Query("limit") int limit, @Query("offset") int offset,
                                                 @Query("courseId") String courseId);

    @POST("v2/otp/generate")
    Observable<GenerateOtp> generateOtp(@Body JsonObject request);

    @POST("v2/otp/retry")
    Observable<GenerateOtp> retryOtp(@Body JsonObject request);

    @POST("v2/users/verify")
    Observable<JsonObject> verifyOtp(@Body JsonObject request);

    @POST("v2/users/register")
    Observable<JsonObject> registerUser(@Body JsonObject request);

    @GET("v2/orgs/settings")
    LiveData<ApiResponse<OrgSettingsResponse>> getOrgSettings(@Query("countryCode") String countryCode, @Query("timeZone") String timeZone,
                                                              @Query("orgId") int orgId, @Query("orgCode") String orgCode);

    @POST("v2/users/token/refresh")
    Observable<AuthTokenModel> refreshAccessToken(@Body JsonObject request);

    @GET("v2/orgs/details")
    Observable<OrgDetailsResponse> fetchOrganizationDetails(@Header("x-access-token") String token);

    @GET("v2/payments/fee-settings")
    Observable<FeeSettingsModel> fetchFeeSettings(@Header("x-access-token") String token, @Query("caretakerTutorId") Integer caretakerTutorId);

    @PUT("v2/users/device-token")
    Observable<BaseResponseModel> updateDeviceToken(@Header("x-access-token") String token, @Body JsonObject request);

    @GET("v2/users/blocked-packages")
    Observable<BlockedPackagesResponseModel> getBlockedPackages(@Header("x-access-token") String token);

    @POST("v2/payments/ezcredit/lead")
    Observable<CreateLeadResponse> createLead(@Header("x-access-token") String token, @Body JsonObject request);

    // course overview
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

    @POST("v2/graphql")
    Observable<CourseCouponApplyModel> postCouponMutation(@Body JsonObject request);

    @POST("v2/graphql")
    Observable<CourseCouponsModel> getCourseCoupons(@Body JsonObject request);

    @POST("v2/course/library")
    Observable<BaseResponseModel> addCourseToLibrary(@Header("x-access-token") String token, @Body JsonObject request);

    @POST("v2/live/student/session")
    Observable<CreateLiveSessionResponseModel> getStudentLiveSession(@Header("x-access-token") String token, @Body JsonObject request);

    @POST("v2/live/tutor/session")
    Observable<CreateLiveSessionResponseModel> getTutorLiveSession(@Header("x-access-token") String token, @Body JsonObject request);
}
