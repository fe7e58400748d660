/*
 * Tracks the app's activities through lifecycle callbacks that init registers on the Application,
 * so nothing is tracked before init runs. Activities accepted by ActivityFilter are appended as
 * weak references when created and removed when destroyed, while a strong current-activity field
 * follows create and resume and falls back to the newest tracked activity when the current one is
 * destroyed. The main activity is held in LiveData that only setMainActivity writes. Callers use
 * the current, main and list state to pick an activity for dialogs or to finish everything.
 */
package com.yy.mobile.util.activity;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;

import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Activity的管理类
 */
public enum YYActivityManager {
    INSTANCE;

    public static final String TAG = "YYActivityManager";
    /**
     * Weak references in creation order, the last being the newest; a collected activity leaves a
     * reference whose get returns null, and entries leave only through removeActivity.
     */
    private List<WeakReference<Activity>> mActList;//使用链表
    /**
     * Strong reference to the current activity; it is dropped only when that activity is destroyed
     * or another becomes current.
     */
    private Activity mActivity;

    private MutableLiveData<Activity> mMainActivity = new MutableLiveData<>();

    YYActivityManager() {
        mActList = new LinkedList<>();//链表要实例化
    }

    /**
     * 加入Activity到管理器
     *
     * @param activity 需要添加管理的Activity
     */
    private void addActivity(Activity activity) {
        if (activity != null) {
            mActList.add(new WeakReference<>(activity));
        }
    }

    /**
     * 指定Activity是否需要被管理
     *
     * @param activity 需要判断的Activity
     * @return {@code true} ： 是<br> {@code false} ： 否
     */
    private boolean filterActivity(Activity activity) {
        // Only activities accepted here enter the list or become current.
        return ActivityFilter.getFilter().accept(activity);
    }

    /**
     * 获取栈顶Activity的类名
     *
     * @return className
     */
    public static String getTopActivityName() {
        // Reads the framework's private ActivityThread activity records by reflection and returns
        // the class name of the first record whose paused flag is false, in the map's iteration
        // order; any reflection failure is printed and yields null.
        long time = System.currentTimeMillis();
        String topActivityName = null;
        try {
            Object activityThread = ActivityThread.class.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = ActivityThread.class.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (ArrayMap) activitiesField.get(activityThread);
            // The early return still passes through finally, so the cost is logged on every path.
            if (activities.size() < 1) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    topActivityName = activity.getClass().getName();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MLog.logPrintFormat(TAG, "getTopActivityName cost:%s", System.currentTimeMillis() - time);
        }
        return topActivityName;
    }


    /**
     * 是否当前顶部Activity
     */
    private boolean isCurrentActivity(Activity activity) {
        Activity currentActivity = getCurrentActivity();
        // Identity comparison, so a second instance of the same class does not match.
        if (activity == currentActivity) {
            return true;
        }
        return false;
    }

    /**
     * 移除管理的Activity
     *
     * @param activity 需要移除管理的Activity
     */
    private void removeActivity(Activity activity) {
        if (activity != null) {
            Iterator<WeakReference<Activity>> iter = mActList.iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> ref = iter.next();
                // Matches by identity and removes only the first match; references already cleared
                // by the collector are not pruned.
                if (ref.get() == activity) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    public void finishAllActivity() {
        // Only calls finish; the entries leave the list later when each onActivityDestroyed
        // arrives.
        for (WeakReference<Activity> weakActivity : mActList) {
            if (weakActivity.get() != null) {
                Activity activity = weakActivity.get();
                activity.finish();
                MLog.logInfo(TAG, "finishAllActivity activity:" + activity + " finish");
            }
        }
    }

    /**
     * 拿到activity列表
     * 慎重使用，引用太多，需要注意内存泄露
     *
     * @return act list
     */
    public List<WeakReference<Activity>> getActList() {
        // Returns the live list, so changes a caller makes alter the manager's own tracking.
        return mActList;
    }

    /**
     * 拿到activity的数量
     *
     * @return task number
     */
    public int getTaskActsSize() {
        // The count includes references whose activity has already been collected.
        return (mActList != null) ? mActList.size() : 0;
    }

    /**
     * 拿到activity， 可能为null
     *
     * @return current activity
     */
    public Activity getCurrentActivity() {
        if (mActivity == null) {
            return null;
        } else {
            return mActivity;
        }
    }

    /**
     * 获取主activity，可能为null
     *
     * @return mainactivity
     */
    public Activity getMainActivity() {
        return mMainActivity.getValue();
    }

    public MutableLiveData<Activity> getMainActivityData() {
        return mMainActivity;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MLog.logPrintFormat(TAG, "activity onCreate: %s", activity);
                if (filterActivity(activity)) {
                    // A newly created tracked activity becomes current at once and is appended as
                    // the newest list entry.
                    setCurrentActivity(activity);
                    registerActivity(YYActivityManager.INSTANCE, activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MLog.logPrintFormat(TAG, "activity onResume: %s", activity);
                if (filterActivity(activity)) {
                    // Resuming makes an activity current again, e.g. an earlier activity shown
                    // after the newer one above it finishes.
                    setCurrentActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MLog.logPrintFormat(TAG, "activity onPause: %s", activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                MLog.logPrintFormat(TAG, "activity onStop: %s", activity);

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                MLog.logPrintFormat(TAG, "activity onDestroy: %s", activity);
                if (filterActivity(activity)) {
                    // Removal must come before clearing the current activity, because the null
                    // fallback picks the last list entry and would otherwise pick the activity
                    // being destroyed.
                    unregisterActivity(YYActivityManager.INSTANCE, activity);
                    if (isCurrentActivity(activity)) {
                        setCurrentActivity(null);
                    }
                }
            }
        });
    }

    /**
     * 判断当前的activity是否是MainActivity
     *
     * @param taskActivity 当前的activity Task顶部的activity
     * @return {@code true} :是MainActivity， {@code false} : 不是MainActivity
     */
    public Boolean isMainActivity(Context taskActivity) {
        Boolean flag = false;
        Activity mainActivity = mMainActivity != null ? mMainActivity.getValue() : null;
        // Compares canonical class names rather than instances, so any activity of the main
        // activity's class counts as main; non-Activity contexts always give false.
        if (mainActivity != null && taskActivity instanceof Activity) {
            String mainAct = taskActivity.getClass().getCanonicalName();
            String topAct = mainActivity.getClass().getCanonicalName();
            flag = mainAct.equals(topAct);
        }
        return flag;
    }

    /**
     * 配置当前的Activity
     * @param activity 当前的Activity
     */
    public void setCurrentActivity(Activity activity) {
        if (activity == null) {
            this.mActivity = null;
            if (mActList.size() != 0) {
                // Fallback to the newest tracked activity, which is itself null if its reference
                // has been collected.
                mActivity = mActList.get(mActList.size() - 1).get();
                MLog.logInfo(TAG, "aty==curAct is null, check actList, curAct:" + mActivity);
            }
        } else if (this.mActivity == null || this.mActivity != activity) {
            MLog.logPrintFormat(TAG, "aty==set current activity: %s", activity);
            this.mActivity = activity;
        }
    }

    /**
     * 配置当前的MainActivity
     *
     * @param activity 当前的Activity
     */
    public void setMainActivity(Activity activity) {
        MLog.logPrintFormat(TAG, "set main activity: %s", activity);
        // MutableLiveData.setValue must run on the main thread and notifies active observers of
        // the main activity.
        mMainActivity.setValue(activity);
    }


    /**
     * 获取可以展示LoginDialog的Activity：顶层是LauncherActivity时返回MainActivity，
     * 视频房间/拍摄中 返回上一层Activity进行登录
     */
    public Activity topCanShowLoginDialogActivity() {
        Activity topAct = getCurrentActivity();
        if (topAct == null) {
            return null;
        }
        if (topAct.getComponentName() != null) {
            String topClsName = topAct.getComponentName().getClassName();
            // A substring match, so any class name containing LauncherActivity redirects to the
            // main activity, which may be null if never set.
            if (topClsName.contains("LauncherActivity")) {
                return getMainActivity();
            }
            // For these two screens the dialog goes one level down: with list Main, Room,
            // RtcVideoActivity it returns Room, treating the last list entry as the top activity.
            if (topAct.getComponentName().getClassName().endsWith("RtcVideoActivity") || topAct.getComponentName().getClassName().endsWith("YYCamProPreviewActivity")) {
                if (mActList.size() > 1) {
                    Activity top2Act = mActList.get(mActList.size() - 2).get();//上一层的Activity
                    // A collected, finishing or destroyed lower activity falls back to the main
                    // activity, as does a list with only one entry.
                    if (top2Act == null || top2Act.isFinishing() || top2Act.isDestroyed()) {
                        return getMainActivity();
                    } else {
                        return top2Act;
                    }
                }
                return getMainActivity();
            }
        }
        return topAct;
    }

    /**
     * 注册Activity
     *
     * @param YYActivityManager 管理器
     * @param activity          activity
     */
    public static void registerActivity(YYActivityManager YYActivityManager, Activity activity) {
        // These static helpers forward to the private instance methods of the given manager, which
        // is how the lifecycle callbacks and outside callers reach them.
        YYActivityManager.addActivity(activity);
    }

    /**
     * 是否匹配 当前Activity
     *
     * @param YYActivityManager 管理器
     * @param activity          activity
     */
    public static boolean matchesCurrentActivity(YYActivityManager YYActivityManager, Activity activity) {
        return YYActivityManager.isCurrentActivity(activity);
    }

    /**
     * 是否需要管理的Activity
     *
     * @param YYActivityManager 管理器
     * @param activity          activity
     */
    public static boolean isTrackedActivity(YYActivityManager YYActivityManager, Activity activity) {
        return YYActivityManager.filterActivity(activity);
    }

    /**
     * 注销Activity
     *
     * @param YYActivityManager 管理器
     * @param activity          activity
     */
    public static void unregisterActivity(YYActivityManager YYActivityManager, Activity activity) {
        YYActivityManager.removeActivity(activity);
    }

}
