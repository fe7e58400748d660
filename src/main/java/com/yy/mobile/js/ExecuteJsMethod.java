package com.yy.mobile.js;

import android.app.Activity;

/**
 * One JS method call, run by the host on its activity.
 */
public interface ExecuteJsMethod {
    void onExecuteJsMethod(Activity activity);
}
