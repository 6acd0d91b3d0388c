package app.data.network;

import co.classplus.app.data.model.batch.batchtiming.BatchTimingModel;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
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
}
