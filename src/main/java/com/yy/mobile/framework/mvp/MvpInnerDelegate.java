/*
 * Connects a callback's view to its presenter. createPresenter asks MvpApi for a PresenterBinder
 * for the view and binds a presenter through it; if that gives nothing, it falls back to a plain
 * MvpPresenter. attachView attaches the callback's presenter and forwards onCreate. detach
 * reverses both steps. The binder is kept between calls and is cleared on detach.
 */
package com.yy.mobile.framework.mvp;

import android.os.Bundle;

import com.yy.android.sniper.api.mvp.MvpApi;
import com.yy.android.sniper.api.mvp.PresenterBinder;

public class MvpInnerDelegate<P extends MvpPresenter<V>, V extends MvpView> {

    private MvpInnerDelegateCallback<P, V> callback;
    private PresenterBinder<P, V> presenterBinder;

    public MvpInnerDelegate(MvpInnerDelegateCallback<P, V> callback) {
        this.callback = callback;
    }

    public void attachView(Bundle saveInstance) {
        // Nothing is attached unless the callback object itself implements MvpView.
        if (callback instanceof MvpView) {
            callback.getPresenter().attachView(callback.getMvpView());
            callback.getPresenter().onCreate(saveInstance);
        }
    }

    public P createPresenter() {
        P presenter = null;
        // The binder is looked up and bound only while none is held.
        if (presenterBinder == null) {
            presenterBinder = MvpApi.getPresenterBinder(callback.getMvpView());
            if (presenterBinder != null)
                presenter = presenterBinder.bindPresenter(callback.getMvpView());
        }

        if (presenter != null) {
            return presenter;
        }

        // Unchecked cast of the base presenter, used when no binder exists or the binding returns
        // null.
        return (P) new MvpPresenter();
    }

    public void detach() {
        P presenter = callback.getPresenter();
        if (presenter != null) {
            presenter.detachView();
        }
        if (presenterBinder != null) {
            presenterBinder.unbindPresenter();
        }
        // Cleared so that the next createPresenter looks up a binder again.
        presenterBinder = null;
    }
}
