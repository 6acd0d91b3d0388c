/*
 * Retrofit asks this factory for a call adapter for each API method's return type. It lets the
 * stock RxJava 2 factory build the adapter, then wraps the resulting Observable or Single so any
 * error reaches subscribers as a RetrofitException, classed as HTTP, network or unexpected.
 * Presenters can then branch on the kind without checking raw exception types.
 */
package co.classplus.app.data.network.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 call adapters (Observable, Single) whose errors are RetrofitExceptions.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Does the real adapting; this class only changes how errors come out.
     */
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> adapter = original.get(returnType, annotations, retrofit);
        // Null means the return type is not an Rx type, and Retrofit moves on to its next factory.
        return adapter == null ? null : new Wrapper<>(adapter);
    }

    /**
     * The checks run in order. An existing RetrofitException passes through unwrapped.
     * HttpException, which carries a non-2xx response, becomes HTTP. Any IOException, such as a
     * timeout, becomes NETWORK. Everything else becomes UNEXPECTED.
     */
    static RetrofitException asRetrofitException(Throwable throwable) {
        if (throwable instanceof RetrofitException) return (RetrofitException) throwable;
        if (throwable instanceof HttpException) return RetrofitException.httpError(((HttpException) throwable).response());
        if (throwable instanceof IOException) return RetrofitException.networkError((IOException) throwable);
        return RetrofitException.unexpectedError(throwable);
    }

    private static final class Wrapper<R> implements CallAdapter<R, Object> {
        private final CallAdapter<R, ?> wrapped;

        Wrapper(CallAdapter<R, ?> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            // Both types swap the original error for the mapped one at the end of the stream.
            // Flowable, Maybe and Completable match neither check and pass through with errors
            // unchanged.
            if (result instanceof Observable) {
                return ((Observable<?>) result).onErrorResumeNext((Throwable t) -> Observable.error(asRetrofitException(t)));
            }
            if (result instanceof Single) {
                return ((Single<?>) result).onErrorResumeNext((Throwable t) -> Single.error(asRetrofitException(t)));
            }
            return result;
        }
    }
}
