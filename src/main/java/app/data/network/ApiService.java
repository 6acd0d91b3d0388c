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

    // batch free resources: a page of a folder's free resources (folder 0: the batch's top level)
    @POST("v2/free-resources/folders/{folderId}")
    Observable<co.classplus.app.data.model.resources.FreeResourceV2ApiModel> getFreeResources(@Header("x-access-token") String token,
            @Path("folderId") int folderId, @Query("batchId") int batchId, @Body JsonObject params);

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

    @retrofit2.http.DELETE("v2/batches/{batchCode}/free-resources/{id}")
    Observable<BaseResponseModel> deleteFreeResource(@Header("x-access-token") String token, @Path("batchCode") String batchCode, @Path("id") int id);

    @GET("v2/free-resources/tags")
    Observable<co.classplus.app.data.model.freeresources.TagsListModel> getTags(@Header("x-access-token") String token, @Query("isFree") int isFree,
            @Query("batchCode") String batchCode, @Query("search") String search);

    @PUT("v2/batches/{batchCode}/free-resources/{id}/visibility")
    Observable<BaseResponseModel> setVideoActive(@Header("x-access-token") String token, @Path("batchCode") String batchCode,
            @Path("id") int id, @Body JsonObject params);

    @PUT("v2/free-resources/folders/activate")
    Observable<BaseResponseModel> activateBatchResources(@Header("x-access-token") String token, @Body JsonObject params);

    @PUT("v2/free-resources/folders/deactivate")
    Observable<BaseResponseModel> deactivateBatchResources(@Header("x-access-token") String token, @Body JsonObject params);

    @retrofit2.http.HTTP(method = "DELETE", path = "v2/free-resources/folders", hasBody = true)
    Observable<BaseResponseModel> deleteFolder(@Header("x-access-token") String token, @Query("name") String name, @Body JsonObject params);
}
