package com.yy.android.sniper.api.event;

/**
 * EventCompat that binds nothing unless a subclass overrides it.
 */
public abstract class EmptyEventCompat implements EventCompat {
    @Override
    public void onEventBind() {
    }

    @Override
    public void onEventUnBind() {
    }
}
