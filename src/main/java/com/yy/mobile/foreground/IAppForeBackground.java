/*
 * Tracks whether the app has any started activity, using one lifecycle-callback object registered
 * on the Application. Activities that pass ActivityFilter are added to a set of toString keys when
 * started and removed when stopped. When the first key is added, the BackToAppListeners run and
 * then a back-to-foreground RxBus event is posted. When the set becomes empty, the
 * ForeToBackListeners run and then a fore-to-background event is posted. Nothing is tracked until
 * register has been called.
 */
package com.yy.mobile.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yy.mobile.rxbus.RxBus;
import com.yy.mobile.util.activity.ActivityFilter;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class IAppForeBackground {

    private static final String TAG = "IAppForeBackground";

    /**
     * Eager singleton; all tracking state and listeners live in this one instance.
     */
    private static final IAppForeBackground INSTANCE = new IAppForeBackground();

    public static IAppForeBackground getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by Activity.toString(). Because it is a set, a second start of the same instance adds
     * nothing, so it is not counted twice.
     */
    private final HashSet<String> startedActivities = new HashSet<String>();

    private IAppForeBackground() {
    }

    /**
     * Set true when the first filtered activity starts and false when the last one stops. It
     * starts false, so isAppOnBackground reports true before any activity has started.
     */
    private boolean isBackground = false;

    /**
     * Creates the callbacks once and reuses them, so unregister hands the Application the same
     * object that register added.
     */
    private Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        if (activityCallbacks == null) {
            activityCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Activities the filter rejects are neither counted nor able to trigger
                    // events.
                    if (!passesFilter(activity)) {
                        MLog.logPrintFormat(TAG, "act %s not filter, return", activity);
                        return;
                    }
                    MLog.logPrintFormat(TAG, " %s onActivityStarted," +
                            "isAppOnBackground = %b, preActivityCount = %d",
                            activity, isAppOnBackground(), startedActivities.size());
                    // activity.toString() below would throw on null.
                    if (activity == null) {
                        return;
                    }
                    startedActivities.add(activity.toString());
                    // Example: with the set empty, A starts, the size becomes 1 and the event
                    // fires; B then starts, the size becomes 2 and nothing fires. Listeners run
                    // before the RxBus post.
                    if (startedActivities.size() == 1) {
                        isBackground = true;
                        MLog.logPrintFormat(TAG, "afb== %s onActivityStarted, APP background -> foreground", activity);
                        if (backToAppListeners != null) {
                            for (BackToAppListener listener : backToAppListeners) {
                                if (listener != null) {
                                    listener.onBackToApp();
                                }
                            }
                        }
                        RxBus.getDefault().post(new IForeBackgroundClient_onBack2foreground_EventArgs());
                    }

                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (!passesFilter(activity)) {
                        MLog.logPrintFormat(TAG, "act %s not filter, return", activity);
                        return;
                    }
                    MLog.logPrintFormat(TAG, " %s onActivityStopped," +
                            "isAppOnBackground = %b, preActivityCount == %d",
                            activity, isAppOnBackground(), startedActivities.size());
                    if (activity == null) {
                        return;
                    }
                    // Removed by the same toString key used when it was started. Example: with A
                    // and B started, stopping A leaves a size of 1 and nothing fires; stopping B
                    // empties the set.
                    startedActivities.remove(activity.toString());
                    // An activity that was never recorded, such as one started before register,
                    // removes nothing. If the set is already empty, this branch runs and notifies
                    // again.
                    if (startedActivities.isEmpty()) {
                        isBackground = false;
                        MLog.logPrintFormat(TAG, "afb== %s onActivityStopped, APP foreground -> background", activity);
                        if (foreToBackListeners != null) {
                            for (ForeToBackListener listener : foreToBackListeners) {
                                if (listener != null) {
                                    listener.onForeToBackground();
                                }
                            }
                        }
                        RxBus.getDefault().post(new IForeBackgroundClient_onFore2background_EventArgs());
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
        }
        return activityCallbacks;
    }

    private Application.ActivityLifecycleCallbacks activityCallbacks;


    /**
     * Returns the negation of the flag: true before the first start and after the last stop.
     */
    public boolean isAppOnBackground() {
        return !isBackground;
    }

    /**
     * Created on the first add and never cleared. Duplicates are called once per add; null entries
     * are skipped during dispatch.
     */
    private List<BackToAppListener> backToAppListeners = null;

    public void addBackToAppListener(BackToAppListener listener) {
        if (backToAppListeners == null) {
            backToAppListeners = new ArrayList<BackToAppListener>();
        }
        backToAppListeners.add(listener);
    }

    private List<ForeToBackListener> foreToBackListeners = null;

    public void addForeToBackListener(ForeToBackListener listener) {
        if (foreToBackListeners == null) {
            foreToBackListeners = new ArrayList<ForeToBackListener>();
        }
        foreToBackListeners.add(listener);
    }

    /**
     * A null app is ignored. Any Throwable from registration is logged rather than rethrown.
     */
    public void register(Application app) {
        try {
            if (app != null) {
                MLog.logInfo(TAG, "init start");
                app.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
                MLog.logInfo(TAG, "init over");
            }
        } catch (Throwable t) {
            MLog.logExceptionError(TAG, t);
        }
    }

    /**
     * Passes the cached callbacks, so it matches what register added. Calling it first only
     * creates that object.
     */
    public void unregister(Application app) {
        try {
            if (app != null) {
                app.unregisterActivityLifecycleCallbacks(getLifecycleCallbacks());
            }
        } catch (Throwable t) {
            MLog.logExceptionError(TAG, t);
        }
    }

    public interface BackToAppListener {
        public void onBackToApp();
    }

    public interface ForeToBackListener {
        public void onForeToBackground();
    }

    /**
     * Delegates to the current ActivityFilter. This decides which activities count toward
     * foreground state.
     */
    private boolean passesFilter(Activity activity) {
        return ActivityFilter.getFilter().accept(activity);
    }
}
