package com.yy.android.sniper.api.event;

/**
 * An object whose @BusEvent methods an EventBinder subscribes (onEventBind) and drops (onEventUnBind).
 */
public interface EventCompat {
    void onEventBind();

    void onEventUnBind();
}
