/*
 * Reflective mirror of android.app.ActivityManager: TYPE comes from RefClass.load with the class
 * literal, and the RefStaticInt fields are named after its static int constants.
 */
package com.yy.mobile.proxy.mirror.android.app;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticInt;

/**
 * android.app.ActivityManager Mirror.
 *
 */
public class ActivityManager {

    public static Class<?> TYPE = RefClass.load(ActivityManager.class, android.app.ActivityManager.class);

    public static RefStaticInt START_TASK_TO_FRONT;

    public static RefStaticInt START_INTENT_NOT_RESOLVED;

    public static RefStaticInt START_NOT_CURRENT_USER_ACTIVITY;
}
