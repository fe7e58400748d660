/*
 * Java face of a native library that is loaded when the class initializes; almost every method
 * goes straight to native code. A failed load is logged and rethrown, which makes class
 * initialization fail and every later use of the class throw. Only a few methods run Java code:
 * getAndroidSysId calls x6 with 1, getKVersion returns x5, setOAID stores the value through
 * SystemUtils, and stop halts the SensorMgr singleton.
 */
package com.dw.android.itna;

import android.annotation.SuppressLint;
import android.content.Context;

import java.security.interfaces.RSAPublicKey;

import tv.athena.klog.api.KLog;

public class DwItna {
    private static String sUdbId = "";
    private static String shdidId = "";
    private static RSAPublicKey publicKey = null;
    private static boolean mLoaded = false;

    static {
        try {
            System.loadLibrary("androiditna");
            mLoaded = true;
        } catch (Throwable throwable) {
            mLoaded = false;
            KLog.d("ipl", "load itna fail, " + throwable);
            // The Error thrown here escapes the static initializer, so the first access fails with
            // it and later accesses fail with NoClassDefFoundError.
            throw throwable;
        }
    }

    private static native RSAPublicKey loadPublicKeyByStr(String keyStr);

    private static native byte[] decrypt(RSAPublicKey publicKey, byte[] data);

    private static native byte[] md5(byte[] data);

    /**
     * Synchronized on the class, so concurrent callers enter x6 one at a time.
     */
    public static synchronized String getAndroidSysId(Context context) {
        return x6(context, 1);
    }

    public static int getKVersion() {
        return x5();
    }

    private static native byte[] JavaItnaExec(Context context, byte[] data, String key, String name, int kvNum);

    public static native byte[] exec(Context context, byte[] data);

    public static native byte[] exec(Context context, byte[] data, String name, int kvNum);

    public static native byte[] exec(Context context, byte[] data, byte[] key, String name, int kvNum);

    private static native byte[] x4(Context context, byte[] data, String key1, String key2, String key3, int kvNum);

    public static native String getHdId();

    public static native boolean init(String appKey);

    /**
     * Returns the Java field, which starts empty and which no Java code here assigns; setUdbId is
     * native.
     */
    public static String getUdbId() {
        return sUdbId;
    }

    @SuppressLint({"NewApi"})
    public static void setOAID(String oaid) {
        SystemUtils.setOAID(oaid);
    }

    public static native void setBdId(String bdId, String key);

    public static native void setHdid(String newHdid);

    public static native void setInstall(boolean install);

    public static native void setUdbId(String udbId);

    public static native int x1(int mode, double[] data);

    /**
     * Synchronized on this class like getAndroidSysId, so a stop cannot interleave with that call.
     */
    public static synchronized void stop() {
        SensorMgr.getInstance().doStop();
    }

    public static native String x2(int errorCode);

    public static native int x3(String str);

    private static native String x6(Context context, int size);

    public static native int x5();
}
