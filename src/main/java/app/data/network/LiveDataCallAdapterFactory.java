/*
 * Lets Retrofit methods return LiveData<ApiResponse<T>>. get accepts only that return shape and
 * yields an adapter whose responseType is T, so the converter parses the body as T. adapt wraps
 * the Call in a LiveData that enqueues it once, when it first becomes active, and posts an
 * ApiResponse built from either the response or the failure.
 */
package app.data.network;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data.network.model.ApiResponse;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Makes calls declared as LiveData&lt;ApiResponse&lt;T&gt;&gt;: the call starts when the LiveData is first
 * observed and posts its one ApiResponse.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit asks
        // the next registered factory.
        if (getRawType(returnType) != LiveData.class) return null;
        Type response = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(response) != ApiResponse.class || !(response instanceof ParameterizedType)) return null;
        Type body = getParameterUpperBound(0, (ParameterizedType) response);
        return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
            @Override
            public Type responseType() {
                return body;
            }

            @Override
            public LiveData<ApiResponse<Object>> adapt(Call<Object> call) {
                return new LiveData<ApiResponse<Object>>() {
                    private final AtomicBoolean started = new AtomicBoolean(false);

                    @Override
                    protected void onActive() {
                        // compareAndSet lets only the first onActive enqueue the call. Later
                        // activations, after observers leave and come back, make no second request
                        // and see the value already posted.
                        if (!started.compareAndSet(false, true)) return;
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // A reply with an error status still arrives here, as an
                                // ApiResponse with isSuccessful false; only failures to get any
                                // reply reach onFailure. postValue may be called from any thread.
                                postValue(ApiResponse.Companion.of(response));
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable throwable) {
                                postValue(ApiResponse.Companion.of(throwable));
                            }
                        });
                    }
                };
            }
        };
    }
}
