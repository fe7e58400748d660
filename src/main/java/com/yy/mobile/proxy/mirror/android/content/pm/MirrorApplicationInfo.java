/*
 * Mirror of ApplicationInfo, loaded from the class literal rather than a name, with an instance
 * method handle getAllApkPaths typed to return String[].
 */
package com.yy.mobile.proxy.mirror.android.content.pm;

import android.content.pm.ApplicationInfo;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefMethod;

/**
 * android.content.pm.ApplicationInfo Mirror.
 *
 */
public class MirrorApplicationInfo {

    public static Class<?> TYPE = RefClass.load(MirrorApplicationInfo.class, ApplicationInfo.class);

    public static RefMethod<String[]> getAllApkPaths;

}
