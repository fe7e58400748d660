/*
 * Mirror of android.app.ApplicationPackageManager loaded by name; mPM is an instance field handle,
 * a RefObject rather than a static one.
 */
package com.yy.mobile.proxy.mirror.android.app;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefObject;

/**
 * android.app.ApplicationPackageManager Mirror.
 *
 */
public class ApplicationPackageManager {

    public static Class<?> TYPE = RefClass.load(ApplicationPackageManager.class, "android.app.ApplicationPackageManager");

    public static RefObject<Object> mPM;
}
