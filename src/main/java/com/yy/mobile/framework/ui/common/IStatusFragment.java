package com.yy.mobile.framework.ui.common;

import android.view.View;

/**
 * Lets a status fragment receive the click listener it calls to retry.
 */
public interface IStatusFragment {

    void setRetryListener(View.OnClickListener retryListener);
}
