/*
 * Every lifecycle callback here is empty, so registering this class does nothing by itself. The
 * class isn't final, so a subclass can override just the events it needs.
 */
package com.yy.torlenor.entity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;


/** Follows the app's activities for the sign-in SDK. */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
