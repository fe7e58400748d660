package com.yy.mobile.framework.mvp;

import androidx.annotation.NonNull;

/**
 * Implemented by the host of an MvpInnerDelegate, which supplies the view and presenter it
 * connects; createPresenter and getMvpDelegate must not return null, and setPresenter takes a
 * non-null presenter.
 */
public interface MvpInnerDelegateCallback<P extends MvpPresenter<V>, V extends MvpView> {
    /**
     * 返回Presenter
     */
    @NonNull
    P createPresenter();

    /**
     * 返回Presenter
     */
    P getPresenter();


    /**
     * 返回View
     */
    V getMvpView();

    /**
     * 返回MvpInnerDelegate
     */
    @NonNull
    MvpInnerDelegate<P, V> getMvpDelegate();

    /**
     * 设置presenter
     */
    void setPresenter(@NonNull P presenter);
}
