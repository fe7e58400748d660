/*
 * Base for status-page fragments: it holds a retry click listener for subclasses to call and shows
 * a toast saying the network is unavailable.
 */
package com.yy.mobile.framework.ui.common;

import android.view.View;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.ui.BaseFragment;
import com.yy.mobile.toast.Toast;

public abstract class AbsStatusFragment extends BaseFragment implements IStatusFragment {
    /**
     * Null until setRetryListener is called, so the subclasses shown check it before calling.
     */
    protected View.OnClickListener retryListener;

    public void showNetworkError() {
        Toast.makeText(BasicConfig.getInstance().getAppContext(), "网络不可用", 0).show();
    }

    @Override
    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }
}
