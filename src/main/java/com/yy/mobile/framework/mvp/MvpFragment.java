/*
 * Works like MvpActivity for a fragment: the presenter is created in onCreate, before the fragment
 * has a view, is attached through the lazily built delegate, and receives each lifecycle callback.
 */
package com.yy.mobile.framework.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Fragment that creates its presenter through MvpInnerDelegate and passes its lifecycle on to it.
 */
public class MvpFragment<P extends MvpPresenter<V>, V extends MvpView> extends Fragment
        implements MvpInnerDelegateCallback<P, V> {

    protected P mPresenter;

    private MvpInnerDelegate<P, V> mvpDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter is declared non-null; start, resume, pause, stop and destroy all call
        // mPresenter without a null check.
        mPresenter = createPresenter();
        getMvpDelegate().attachView(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        // Hooks run after super while starting and before super while stopping, so the fragment is
        // still active when the presenter reacts.
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mPresenter.onDestroy();
        // Runs after the presenter's own onDestroy hook and before the fragment itself is
        // destroyed.
        getMvpDelegate().detach();
        super.onDestroy();
    }

    @NonNull
    @Override
    public P createPresenter() {
        return getMvpDelegate().createPresenter();
    }

    @Override
    public P getPresenter() {
        return mPresenter;
    }

    /**
     * This fragment when it is an MvpView (the status pages are not: they get no bound presenter).
     */
    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        return this instanceof MvpView ? (V) this : null;
    }

    @NonNull
    @Override
    public MvpInnerDelegate<P, V> getMvpDelegate() {
        // Lazy, so the createPresenter call in onCreate is what first builds the delegate.
        if (mvpDelegate == null) {
            mvpDelegate = new MvpInnerDelegate<>(this);
        }
        return mvpDelegate;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        mPresenter = presenter;
    }
}
