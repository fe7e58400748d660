/*
 * Small RxJava helpers: disposal that tolerates null, a disposed-or-null check, and two factories
 * for error consumers that pass a stream's Throwable to MLog under a tag the caller gives.
 */
package com.yy.mobile.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.mobile.util.log.MLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RxUtils {
    /**
     * Null is ignored, so a field that never got a subscription can be passed as it is.
     */
    public static void dispose(@Nullable Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    public static Consumer<? super Throwable> errorConsumer(@NonNull final String tag) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                MLog.logExceptionError(tag, e);
            }
        };
    }

    /**
     * Unlike errorConsumer, this logs the given message, which may be null, together with the
     * throwable.
     */
    public static Consumer<? super Throwable> createErrorLoggerWithMessage(@NonNull final String tag, @Nullable final String message) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                MLog.logErrorWithThrowable(tag, message, e);
            }
        };
    }

    /**
     * Null counts as disposed, so a true result means there is no live subscription to cancel.
     */
    public static boolean isDisposedOrNull(Disposable d) {
        if (d == null || d.isDisposed()) {
            return true;
        } else {
            return false;
        }
    }
}
