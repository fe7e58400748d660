/*
 * Produces the Base64 anti-risk token and caches native device identifiers. The anti-code methods
 * load stored code bytes from SharedPreferencesHelper, pass them with the context and app id to
 * AuthJNI.getAntiRes, and Base64-encode the result. In cache mode, a non-empty Constant.sAntiRes
 * is returned without calling the native code. getAntiCodeWithLock serialises its callers and
 * stores every fresh result in Constant.sAntiRes, while getAntiCode stores a result only in cache
 * mode. Device id and device info are fetched from AuthCore on first success and kept in static
 * fields.
 */
package com.yy.torlenor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.yy.torlenor.AuthJNI;
import com.yy.torlenor.jni.AuthCore;

import tv.athena.klog.api.KLog;

public final class DeviceUtils {

    private static String TAG = "udbAuth-DeviceUtils";

    /**
     * Null means not fetched yet or the last fetch failed, so a failed lookup is tried again on
     * the next call; these fields are not guarded by a lock.
     */
    private static String sDeviceId;
    private static String sDeviceInfo;

    /**
     * Non-cache mode: recomputes on every call and leaves Constant.sAntiRes unchanged.
     */
    public static String getAntiCode() {
        return getAntiCode(false);
    }

    /**
     * synchronized on the DeviceUtils class, so two callers that both find the cache empty run the
     * native call one after the other. In cache mode the second caller then sees the first
     * caller's stored result. getAntiCode(boolean) does not take this lock.
     */
    public static synchronized String getAntiCodeWithLock(boolean isCacheMode) {
        KLog.e(TAG, "getAntiCodeWithLock-isCacheMode:" + isCacheMode);
        if (isCacheMode) {
            // TextUtils.isEmpty treats both null and an empty string as no cached value.
            if (TextUtils.isEmpty(Constant.sAntiRes)) {
                byte[] antiCode = SharedPreferencesHelper.INSTANCE.getAntiCode();
                // Without stored code bytes nothing is computed and the cache stays empty, so a
                // later call tries again.
                if ((antiCode == null) || (antiCode.length == 0)) {
                    KLog.e(TAG, "antiCode is null");
                    return null;
                }

                long time = System.currentTimeMillis();
                byte[] antiRes = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(), antiCode, 0);
                KLog.e(TAG, "getAntiRes.size: " + ((antiRes == null) ? 0 : antiRes.length) + ", cost: " + (System.currentTimeMillis() - time));
                if ((antiRes == null) || (antiRes.length == 0)) {
                    KLog.e(TAG, "get antiRes fail");
                    return null;
                }
                // NO_WRAP keeps the output on one line with no newline characters. The encoding
                // yields 4 characters per 3 bytes, so a 30-byte result becomes 40 characters.
                Constant.sAntiRes = Base64.encodeToString(antiRes, Base64.NO_WRAP);
                return Constant.sAntiRes;
            } else {
                KLog.e(TAG, "getAntiRes-use cache antiRes");
                return Constant.sAntiRes;
            }
        } else {
            // Non-cache mode still overwrites Constant.sAntiRes, which refreshes the value that
            // later cache-mode calls return.
            byte[] antiCode = SharedPreferencesHelper.INSTANCE.getAntiCode();
            if ((antiCode == null) || (antiCode.length == 0)) {
                KLog.e(TAG, "antiCode is null");
                return null;
            }

            long time = System.currentTimeMillis();
            byte[] antiRes = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(), antiCode, 0);
            KLog.e(TAG, "getAntiRes.size: " + ((antiRes == null) ? 0 : antiRes.length) + ", cost: " + (System.currentTimeMillis() - time));
            if ((antiRes == null) || (antiRes.length == 0)) {
                KLog.e(TAG, "get antiRes fail");
                return null;
            }
            Constant.sAntiRes = Base64.encodeToString(antiRes, Base64.NO_WRAP);
            return Constant.sAntiRes;
        }
    }

    public static String getDeviceId(Context context) {
        // Catching Throwable rather than Exception also turns Errors raised by the native call
        // into a null return.
        try {
            if (sDeviceId == null) {
                new AuthCore();
                // Passes the app's private files directory path along with the context.
                sDeviceId = AuthCore.getDeviceID(context, context.getFilesDir().getAbsolutePath());
            }
            return sDeviceId;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lazy pattern as getDeviceId, with its own cache in sDeviceInfo.
     */
    public static String getDeviceInfo(Context context) {
        try {
            if (sDeviceInfo == null) {
                new AuthCore();
                sDeviceInfo = AuthCore.getDeviceInfo(context, context.getFilesDir().getAbsolutePath());
            }
            return sDeviceInfo;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getAntiCodeWithLock, but it runs without the lock and logs at debug level.
     */
    public static String getAntiCode(boolean isCacheMode) {
        if (isCacheMode) {
            if (TextUtils.isEmpty(Constant.sAntiRes)) {
                byte[] antiCode = SharedPreferencesHelper.INSTANCE.getAntiCode();
                if ((antiCode == null) || (antiCode.length == 0)) {
                    KLog.debug(TAG, "antiCode is null");
                    return null;
                }

                long time = System.currentTimeMillis();
                byte[] antiRes = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(), antiCode, 0);
                KLog.debug(TAG, "getAntiRes.size: " + ((antiRes == null) ? 0 : antiRes.length) + ", cost: " + (System.currentTimeMillis() - time));
                if ((antiRes == null) || (antiRes.length == 0)) {
                    KLog.debug(TAG, "get antiRes fail");
                    return null;
                }
                Constant.sAntiRes = Base64.encodeToString(antiRes, Base64.NO_WRAP);
                return Constant.sAntiRes;
            } else {
                KLog.debug(TAG, "use cache antiRes");
                return Constant.sAntiRes;
            }
        } else {
            byte[] antiCode = SharedPreferencesHelper.INSTANCE.getAntiCode();
            if ((antiCode == null) || (antiCode.length == 0)) {
                KLog.debug(TAG, "antiCode is null");
                return null;
            }

            long time = System.currentTimeMillis();
            byte[] antiRes = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(), antiCode, 0);
            KLog.debug(TAG, "getAntiRes.size: " + ((antiRes == null) ? 0 : antiRes.length) + ", cost: " + (System.currentTimeMillis() - time));
            if ((antiRes == null) || (antiRes.length == 0)) {
                KLog.debug(TAG, "get antiRes fail");
                return null;
            }
            // The fresh value is returned without being stored, unlike in the cache-mode branch.
            return Base64.encodeToString(antiRes, Base64.NO_WRAP);
        }
    }

}
