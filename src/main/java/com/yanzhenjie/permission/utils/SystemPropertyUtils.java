/*
 * Reads Android system properties through reflection on android.os.SystemProperties. The static
 * initializer resolves four Method handles once. Each getter invokes its handle and returns its
 * default, or an empty string for get, when the handle is null or the call throws an access or
 * invocation error; the stack trace is printed in that case.
 */
package com.yanzhenjie.permission.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>get SystemPropertyUtils value.</p>
 */

public class SystemPropertyUtils {

    private static Method getMethod;
    private static Method getBooleanMethod;
    private static Method getLongMethod;
    private static Method getIntMethod;

    static {
        // Runs before any getter can be used, so each handle is either resolved or left null by
        // first use.
        initMethods();
    }

    public static String get(String key) {
        if (getMethod != null) {
            try {
                // The receiver is null because SystemProperties.get is static.
                return (String) getMethod.invoke(null, key);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static boolean getBoolean(String key, boolean def) {
        if (getBooleanMethod != null) {
            try {
                // The default is boxed for invoke and passed on as the property's fallback; the
                // Boolean result is unboxed.
                return (Boolean) getBooleanMethod.invoke(null, key, def);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public static int getInt(String key, int def) {
        if (getIntMethod != null) {
            try {
                return (Integer) getIntMethod.invoke(null, key, def);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public static long getLong(String key, long def) {
        if (getLongMethod != null) {
            try {
                return (Long) getLongMethod.invoke(null, key, def);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * If the class is absent, all four handles stay null. If one lookup fails, earlier handles
     * keep their values and later ones stay null; for example, a missing getLong leaves getInt
     * null too.
     */
    private static void initMethods() {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            getMethod = SystemProperties.getDeclaredMethod("get", String.class);
            getBooleanMethod = SystemProperties.getDeclaredMethod("getBoolean", String.class, boolean.class);
            getLongMethod = SystemProperties.getDeclaredMethod("getLong", String.class, long.class);
            getIntMethod = SystemProperties.getDeclaredMethod("getInt", String.class, int.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

}
