/*
 * Second mirror of android.app.ActivityManager, loaded by name, with handles named after its
 * static getService method and IActivityManagerSingleton field.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import com.yy.mobile.proxy.reflect.RefStaticObject;

/**
 * android.app.ActivityManager Mirror.
 *
 */
public class ActivityManagerOreo {

    public static Class<?> TYPE = RefClass.load(ActivityManagerOreo.class, "android.app.ActivityManager");

    public static RefStaticMethod<IInterface> getService;

    public static RefStaticObject<Object> IActivityManagerSingleton;
}
