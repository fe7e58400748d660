/*
 * Holds a reference to its view between attachView and detachView and gives subclasses empty
 * lifecycle and event-binding hooks to override.
 */
package com.yy.mobile.framework.mvp;

import android.os.Bundle;

import com.yy.android.sniper.api.event.EventCompat;

/**
 * Presenter of an MvpView: holds the attached view and follows its host's lifecycle.
 */
public class MvpPresenter<V extends MvpView> implements EventCompat {

    private V view;

    public void attachView(V mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Null before attachView and after detachView, so callers must check it.
     */
    public V getView() {
        return view;
    }

    public void onCreate(Bundle savedState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    public void onEventBind() {
    }

    @Override
    public void onEventUnBind() {
    }
}
