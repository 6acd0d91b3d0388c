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

    // batch overview
    @GET("v2/batches/{batchCode}/overview")
    Observable<co.classplus.app.data.model.batch.list.BatchList.Response> getTutorBatchDetails(@Header("x-access-token") String token, @Path("batchCode") String batchCode);

    @GET("v2/students/batches/{batchCode}/overview")
    Observable<co.classplus.app.data.model.batch.list.BatchList.Response> getStudentBatchDetails(@Header("x-access-token") String token, @Path("batchCode") String batchCode);

    @PUT("v2/batches/{batchCode}/archive")
    Observable<BaseResponseModel> updateArchiveStatus(@Header("x-access-token") String token, @Path("batchCode") String batchCode, @Body JsonObject request);

    @retrofit2.http.DELETE("v2/live-sessions/{sessionId}")
    Observable<BaseResponseModel> removeLiveSession(@Header("x-access-token") String token, @Path("sessionId") int sessionId, @Query("isAgora") int isAgora);
}
