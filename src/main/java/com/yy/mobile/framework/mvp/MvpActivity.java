/*
 * Builds the presenter in onCreate, attaches it through the delegate, then forwards start, resume,
 * pause, stop and destroy to it. The delegate is made lazily by getMvpDelegate, so the first
 * createPresenter call creates it.
 */
package com.yy.mobile.framework.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that creates its presenter through MvpInnerDelegate and passes its lifecycle on to it.
 */
public class MvpActivity<P extends MvpPresenter<V>, V extends MvpView> extends AppCompatActivity
        implements MvpInnerDelegateCallback<P, V> {

    protected P mPresenter;

    private MvpInnerDelegate<P, V> mvpDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPresenter stays null until here, and the lifecycle calls below use it without a check.
        mPresenter = createPresenter();
        getMvpDelegate().attachView(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        // Presenter hooks run after super on start and resume but before super on pause, stop and
        // destroy, so the presenter always sees the activity still active.
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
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

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        // Unchecked cast that relies on the subclass implementing V.
        return (V) this;
    }

    @NonNull
    @Override
    public MvpInnerDelegate<P, V> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpInnerDelegate<>(this);
        }
        return mvpDelegate;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        // Only replaces the presenter used by later lifecycle calls; no hook runs on the old or
        // the new one.
        mPresenter = presenter;
    }
}
