package com.yy.android.sniper.api.event;

/**
 * Subscribes a target's @BusEvent methods to RxBus, and drops the subscriptions again.
 */
public interface EventBinder<T> {
    void bindEvent(T target);

    void unBindEvent();
}
