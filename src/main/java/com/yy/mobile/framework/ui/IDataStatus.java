package com.yy.mobile.framework.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The data states a page shows in its status container (R.id.status_container) or its list footer
 * (the StatusLayout around R.id.loading_more): loading, no data, reload, network error, and the
 * listeners that the status pages call back on a tap.
 */
public interface IDataStatus {

    void showLoading();

    void showPageLoading();

    void showLoading(View contentView);

    void showLoading(int resId, int tipId);

    void showLoading(View contentView, int resId, int tipId);

    void showNoData();

    void showNoData(int resId, CharSequence tip);

    void showNoData(View contentView, int resId, CharSequence tip);

    void showNoData(int resId, int tipId);

    void showNoData(View contentView, int resId, int tipId);

    void showNoData(View contentView, int resId, CharSequence tip, View.OnClickListener retryListener);

    void showNoDataWithBtn(int resId, String tip, String buttonName, View.OnClickListener buttonClickListener);

    void showReload();

    void showReload(int resId, int tipId);

    void showReload(View contentView, int resId, int tipId);

    void showPageError(int tipId);

    void showPageError(View contentView, int tipId);

    void showNetworkErr();

    void showNoMobileLiveData();

    void hideStatus();

    View.OnClickListener getLoadListener();

    View.OnClickListener getNoMobileLiveDataListener();

    View.OnClickListener getLoadMoreListener();

    void showFragment(Fragment fragment);
}
