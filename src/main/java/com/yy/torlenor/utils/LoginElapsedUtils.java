/*
 * Measures the time between paired login step events, given as action strings. diff passes each
 * action through a chain of checks. A check stores the current microsecond time in its own static
 * field when the action is its start name. It returns a two-element array of step name and elapsed
 * microseconds when the action is its end or failure name. Start times live in static fields
 * shared by every caller, so two overlapping runs of one step overwrite each other's start.
 */
package com.yy.torlenor.utils;

import android.text.TextUtils;

import com.yy.torlenor.jni.AuthCore;

public class LoginElapsedUtils {

    /**
     * AntiGetSdkCode 请求耗时
     */
    private static long antiGetSdkCodeReqTime;

    /**
     * UDB免密登录SDK耗时
     */
    private static long creditLoginTime;

    /**
     * UDB免密登录SDK DNS解析耗时
     */
    private static long creditLoginDnsTime;

    /**
     * UDB免密登录SDK 连接耗时
     */
    private static long creditLoginConnectTime;

    /**
     * 生成code耗时
     */
    private static long runCodeTime;

    /**
     * 生成code耗时
     */
    private static long runCodeNoCacheTime;

    /**
     * openH5Page 耗时
     */
    private static long openH5PageTime;

    /**
     * loadH5Web 耗时
     */
    private static long loadH5WebTime;

    /**
     * UDB免密登录SDK耗时
     */
    private static long udbCreditLoginTime;

    /**
     * 服务器登录耗时
     */
    private static long hydraAPLoginTime;

    /**
     * A start action makes every check return null, so it reaches all of them; this matters
     * because creditLoginCallStart sets both creditLoginTime and creditLoginConnectTime. Each end
     * name is matched by one check only, so for end actions the order of the chain does not change
     * the result. Null means the action closed no step.
     */
    public static String[] diff(String action) {
        String[] diff = diffRunCode(action);
        if (diff != null) {
            return diff;
        }

        diff = diffRunCodeWithNoCache(action);
        if (diff != null) {
            return diff;
        }

        diff = diffOpenH5(action);
        if (diff != null) {
            return diff;
        }

        diff = diffLoadH5(action);
        if (diff != null) {
            return diff;
        }

        diff = diffUDBCreditLogin(action);
        if (diff != null) {
            return diff;
        }

        diff = diffHydraAPLogin(action);
        if (diff != null) {
            return diff;
        }

        diff = diffCreditLogin(action);
        if (diff != null) {
            return diff;
        }

        diff = diffCreditLoginDns(action);
        if (diff != null) {
            return diff;
        }

        diff = diffCreditLoginConnect(action);
        if (diff != null) {
            return diff;
        }

        diff = diffAntiGetSdkCodeReq(action);
        if (diff != null) {
            return diff;
        }

        return null;
    }

    /**
     * AntiGetSdkCode耗时
     */
    private static String[] diffAntiGetSdkCodeReq(String action) {
        // Both the end and the failure action close the timing, so a failed request still reports
        // its elapsed time.
        if (TextUtils.equals("antiGetSdkCodeReqCallStart", action)) {
            antiGetSdkCodeReqTime = AuthCore.getCurrentMicrosecond();
        }
        if (TextUtils.equals("antiGetSdkCodeReqCallEnd", action) || TextUtils.equals("antiGetSdkCodeReqCallFailed", action)) {
            // Example: a start at 1,000,000 and an end at 1,250,000 microseconds gives
            // {"antiGetSdkCodeReq", "250000"}. If no start was seen, the stored time is 0 and the
            // value is the raw clock reading.
            return new String[]{"antiGetSdkCodeReq", (AuthCore.getCurrentMicrosecond() - antiGetSdkCodeReqTime) + ""};
        }
        return null;
    }

    /**
     * UDB 免密登录SDK耗时
     */
    private static String[] diffCreditLogin(String action) {
        if (TextUtils.equals("creditLoginCallStart", action)) {
            creditLoginTime = AuthCore.getCurrentMicrosecond();
        }
        if (TextUtils.equals("creditLoginCallEnd", action) || TextUtils.equals("creditLoginCallFailed", action)) {
            return new String[]{"creditLogin", (AuthCore.getCurrentMicrosecond() - creditLoginTime) + ""};
        }
        return null;
    }

    /**
     * UDB 免密登录SDK DNS解析耗时
     */
    private static String[] diffCreditLoginDns(String action) {
        if (TextUtils.equals("creditLoginDnsStart", action)) {
            creditLoginDnsTime = AuthCore.getCurrentMicrosecond();
        }
        // Only the end action closes this step, so a lookup that ends in failure produces no
        // result.
        if (TextUtils.equals("creditLoginDnsEnd", action)) {
            return new String[]{"creditLoginDns", (AuthCore.getCurrentMicrosecond() - creditLoginDnsTime) + ""};
        }
        return null;
    }

    /**
     * UDB 免密登录SDK 连接耗时
     */
    private static String[] diffCreditLoginConnect(String action) {
        // Starts on the same action as diffCreditLogin, so the connection time counts from the
        // call start, not from the end of DNS.
        if (TextUtils.equals("creditLoginCallStart", action)) {
            creditLoginConnectTime = AuthCore.getCurrentMicrosecond();
        }
        if (TextUtils.equals("creditLoginConnectEnd", action) || TextUtils.equals("creditLoginConnectFailed", action)) {
            return new String[]{"creditLoginConnect", (AuthCore.getCurrentMicrosecond() - creditLoginConnectTime) + ""};
        }
        return null;
    }

    /**
     * UDB 生成CODE耗时
     */
    private static String[] diffRunCode(String action) {
        if (TextUtils.equals("runCodeStart", action)) {
            runCodeTime = AuthCore.getCurrentMicrosecond();
        }
        // Closes the span opened by runCodeStart, the pair FutureTaskUtils reports around its anti
        // code computation.
        if (TextUtils.equals("runCodeEnd", action)) {
            return new String[]{"runCode", (AuthCore.getCurrentMicrosecond() - runCodeTime) + ""};
        }
        return null;
    }

    /**
     * UDB 生成CODE耗时
     */
    private static String[] diffRunCodeWithNoCache(String action) {
        // Uses its own field and action names, so this run and the one timed by diffRunCode can
        // overlap without overwriting each other.
        if (TextUtils.equals("runCodeStartWithNoCache", action)) {
            runCodeNoCacheTime = AuthCore.getCurrentMicrosecond();
        }
        if (TextUtils.equals("runCodeEndWithNoCache", action)) {
            return new String[]{"runCodeWithNoCache", (AuthCore.getCurrentMicrosecond() - runCodeNoCacheTime) + ""};
        }
        return null;
    }

    /**
     * UDB 打开H5页面耗时
     */
    private static String[] diffOpenH5(String action) {
        if (TextUtils.equals("openH5PageStart", action)) {
            openH5PageTime = AuthCore.getCurrentMicrosecond();
        }
        // There is no failure name for this step, so a page that never sends openH5PageEnd reports
        // nothing.
        if (TextUtils.equals("openH5PageEnd", action)) {
            return new String[]{"openH5Page", (AuthCore.getCurrentMicrosecond() - openH5PageTime) + ""};
        }
        return null;
    }

    /**
     * UDB H5页面页面加载时长耗时
     */
    private static String[] diffLoadH5(String action) {
        if (TextUtils.equals("loadH5WebStart", action)) {
            loadH5WebTime = AuthCore.getCurrentMicrosecond();
        }
        if (TextUtils.equals("loadH5WebEnd", action)) {
            return new String[]{"loadH5Web", (AuthCore.getCurrentMicrosecond() - loadH5WebTime) + ""};
        }
        return null;
    }


    /**
     * UDB 免密登录SDK耗时
     */
    private static String[] diffUDBCreditLogin(String action) {
        if (TextUtils.equals("udbCreditLoginStart", action)) {
            udbCreditLoginTime = AuthCore.getCurrentMicrosecond();
        }
        // The failure name here ends in "Fail", not the "Failed" used by the creditLogin checks,
        // so callers must send the exact string.
        if (TextUtils.equals("udbCreditLoginEnd", action) || TextUtils.equals("udbCreditLoginFail", action)) {
            return new String[]{"udbCreditLogin", (AuthCore.getCurrentMicrosecond() - udbCreditLoginTime) + ""};
        }
        return null;
    }

    /**
     * 调用服务器登录用时
     */
    private static String[] diffHydraAPLogin(String action) {
        if (TextUtils.equals("hydraAPLoginStart", action)) {
            hydraAPLoginTime = AuthCore.getCurrentMicrosecond();
        }
        // As with udbCreditLogin, a failure closes the timing and is reported with the same step
        // name as a success.
        if (TextUtils.equals("hydraAPLoginEnd", action) || TextUtils.equals("hydraAPLoginFail", action)) {
            return new String[]{"hydraAPLogin", (AuthCore.getCurrentMicrosecond() - hydraAPLoginTime) + ""};
        }
        return null;
    }

}
