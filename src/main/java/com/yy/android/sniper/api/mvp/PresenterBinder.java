package com.yy.android.sniper.api.mvp;

/**
 * Generated per MVP view as `<View>$$PresenterBinder`: creates the view's presenter and lets it go.
 */
public interface PresenterBinder<P, V> {
    P bindPresenter(V view);

    void unbindPresenter();
}
