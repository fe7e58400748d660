/*
 * Turns clicks on a View into a throttled RxJava Observable. A click listener pushes through the
 * emitter captured by ViewClicksObservableOnSubscrib, and the listener is removed when the
 * subscription is disposed.
 */
package com.yy.mobile.framework.rx;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

/*******************************
 * Rx相关工具类
 *******************************/
public class RxViewUtlis {

    private RxViewUtlis() {
    }

    /**
     * 给View添加防止重复点击事件
     *
     * @param duration        间隔时长
     * @return Observable<Object>
     */
    public static Observable<Object> throttleClicks(final View view, final long duration) {
        final ViewClicksObservableOnSubscrib subscrib = new ViewClicksObservableOnSubscrib();
        if (view != null) {
            // Replaces any click listener already on the view. Clicks before anyone subscribes are
            // dropped because the emitter is still null, and a null view gives an Observable that
            // never emits.
            view.setOnClickListener(v -> {
                //产生数据
                ObservableEmitter emitter = subscrib.emitter;
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onNext(1);
                }
            });
        }
        // throttleFirst passes the first click and drops the rest for duration ms: with 500,
        // clicks at 0, 200 and 600 ms emit at 0 and 600.
        return Observable.create(subscrib)
                .doOnDispose(() -> {
                    if (null != view) view.setOnClickListener(null);
                }).throttleFirst(duration, TimeUnit.MILLISECONDS);
    }


    /**
     * View click事件的Observable中间桥
     */
    public static class ViewClicksObservableOnSubscrib implements ObservableOnSubscribe<Object> {
        public ObservableEmitter emitter;
        @Override
        public final void subscribe(ObservableEmitter emitter) {
            // Each subscription overwrites the field, so only the latest subscriber receives
            // clicks.
            this.emitter = emitter;
        }
    }
}
