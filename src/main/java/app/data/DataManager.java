package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.data.network.ApiService;
import co.classplus.app.data.model.batch.batchtiming.BatchTimingModel;
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory;
import co.tarly.uthly.R;
import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's data: the session and settings kept in SharedPreferences, and the server calls, made through
 * Retrofit at the base URL of the string resource base_url.
 */
@Singleton
public class DataManager {

    private static final String PREF_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    private static final String PREF_CURRENT_BATCH_ID = "PREF_KEY_CURRENT_BATCH_ID";

    private final SharedPreferences prefs;
    private final ApiService api;

    @Inject
    public DataManager(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_prefs", Context.MODE_PRIVATE);
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public String getAccessToken() {
        return prefs.getString(PREF_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        prefs.edit().putString(PREF_ACCESS_TOKEN, accessToken).apply();
    }

    public int getCurrentBatchId() {
        return prefs.getInt(PREF_CURRENT_BATCH_ID, -1);
    }

    public Observable<BatchTimingModel> getBatchTimings(String token, int batchId, String date, String filterId,
                                                        int pageSize, int offset, String supportToolsCourseId) {
        return api.getBatchTimings(token, batchId, date, filterId, pageSize, offset, supportToolsCourseId);
    }
}
