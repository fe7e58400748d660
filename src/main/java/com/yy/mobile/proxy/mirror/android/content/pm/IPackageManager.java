/*
 * Mirror holding only TYPE, loaded by RefClass.load from the name
 * android.content.pm.IPackageManager.
 */
package com.yy.mobile.proxy.mirror.android.content.pm;

import com.yy.mobile.proxy.reflect.RefClass;

/**
 * android.content.pm.IPackageManager Mirror.
 *
 */
public class IPackageManager {

    public static Class<?> TYPE = RefClass.load(IPackageManager.class, "android.content.pm.IPackageManager");
}
