/*
 * Mirror of android.app.ActivityThread loaded by name, holding handles for the static
 * currentActivityThread and getPackageManager methods and the static sPackageManager field.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import com.yy.mobile.proxy.reflect.RefStaticObject;

/**
 * android.app.ActivityThread Mirror.
 *
 */
public class ActivityThread {

    public static Class<?> TYPE = RefClass.load(ActivityThread.class, "android.app.ActivityThread");

    public static RefStaticMethod<Object> currentActivityThread;

    public static RefStaticMethod<IInterface> getPackageManager;

    public static RefStaticObject<Object> sPackageManager;
}
