/*
 * Retrofit call-adapter factory that wraps the standard RxJava2 factory and adds retries to
 * methods annotated with Retry. get asks the delegate for an adapter first; if a Retry annotation
 * is present, that adapter is wrapped in RetryRxJava2CallAdapter with the annotation's retryCount.
 * When a call is made, adapt builds the delegate's result and, if it is an Observable of a plain
 * body type, adds retryWhen with HttpRetryStrategy. Every other result is returned unchanged.
 */
package com.yy.mobile.http.retry;

import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetryRxJava2CallAdapterFactory extends CallAdapter.Factory {

    private final static String TAG = "RetryRxJava2CallAdapterFactory";
    /**
     * Builds every adapter; this class only decides whether to wrap what the delegate returns.
     */
    private RxJava2CallAdapterFactory delegate;

    private RetryRxJava2CallAdapterFactory(RxJava2CallAdapterFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Public static pass-through to the inherited protected helper, used by the inner adapter to
     * find the response's raw class.
     */
    public static Class<?> getRawType(Type type) {
        return CallAdapter.Factory.getRawType(type);
    }

    /**
     * Wraps a default RxJava2CallAdapterFactory; wrap accepts one the caller has already set up,
     * for example with a scheduler.
     */
    public static RetryRxJava2CallAdapterFactory create() {
        return new RetryRxJava2CallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    public static RetryRxJava2CallAdapterFactory wrap(
            RxJava2CallAdapterFactory callFactory) {
        return new RetryRxJava2CallAdapterFactory(callFactory);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A null adapter means the RxJava2 factory does not handle this return type; null is
        // passed back so Retrofit tries its other factories.
        CallAdapter adapter = delegate.get(returnType, annotations, retrofit);
        if (adapter != null) {
            // Only the first Retry annotation found is used; without one, the delegate's adapter
            // is returned as it is.
            for (Annotation annotation : annotations) {
                if (annotation instanceof Retry) {
                    int retryCount = ((Retry) annotation).retryCount();
                    RetryRxJava2CallAdapter rxJava2CallAdapter = new RetryRxJava2CallAdapter();
                    rxJava2CallAdapter.delegate = adapter;
                    rxJava2CallAdapter.retryCount = retryCount;
                    return rxJava2CallAdapter;
                }
            }
        }
        return adapter;
    }

    /**
     * Non-static inner class using raw types; delegate and retryCount are assigned directly by get
     * right after construction.
     */
    public class RetryRxJava2CallAdapter<R> implements CallAdapter<R, Object> {
        public CallAdapter delegate;
        public int retryCount;

        @SuppressWarnings("rawtypes")
        @Override
        public final Object adapt(Call call) {
            CallAdapter final_delegate = delegate;
            Object result = final_delegate.adapt(call);
            // Results of any type other than Observable get no retry behavior.
            if (result instanceof Observable) {
                Class rawT = getRawType(final_delegate.responseType());
                // The body type is checked because retries are not applied when the body is a
                // whole Response, a raw ResponseBody or a Result; such calls are only logged and
                // returned without retries.
                if (rawT == Response.class || rawT == ResponseBody.class || rawT == Result.class) {
                    MLog.logDebugMessage(TAG, "@Retry not support Observable<Response<?>> or Observable<Result<?>>");
                } else {
                    // Resubscribes to the Observable on error, following HttpRetryStrategy set up
                    // with the annotation's retry count.
                    return ((Observable) result).retryWhen(new HttpRetryStrategy(retryCount));
                }
            }
            return result;
        }

        @Override
        public final Type responseType() {
            return delegate.responseType();
        }
    }

}
