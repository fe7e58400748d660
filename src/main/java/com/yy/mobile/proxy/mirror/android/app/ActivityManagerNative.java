/*
 * Reflective mirror of android.app.ActivityManagerNative, loaded by class name, with handles named
 * after its static getDefault method and its static gDefault field.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import com.yy.mobile.proxy.reflect.RefStaticObject;

/**
 * android.app.ActivityManagerNative Mirror.
 *
 */
public class ActivityManagerNative {

    public static Class<?> TYPE = RefClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");

    public static RefStaticMethod<IInterface> getDefault;

    public static RefStaticObject<Object> gDefault;
}
