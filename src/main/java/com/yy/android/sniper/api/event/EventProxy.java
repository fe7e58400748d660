package com.yy.android.sniper.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Base of the generated binders: bindEvent subscribes mProjectConsumer to the target's events (once;
 * invoke tells whether it is bound) and projectEventConsume hands each event to the target's method;
 * unBindEvent disposes every subscription.
 */
public abstract class EventProxy<T> implements EventBinder<T> {
    protected T target;
    protected final AtomicBoolean invoke = new AtomicBoolean(false);
    protected final List<Disposable> mSniperDisposableList = new ArrayList<>();
    protected final Consumer<Object> mProjectConsumer = new Consumer<Object>() {
        @Override
        public void accept(Object event) {
            projectEventConsume(event);
        }
    };

    public abstract void projectEventConsume(Object event);

    @Override
    public void unBindEvent() {
        if (invoke.compareAndSet(true, false)) {
            for (Disposable disposable : mSniperDisposableList) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            mSniperDisposableList.clear();
            target = null;
        }
    }
}
