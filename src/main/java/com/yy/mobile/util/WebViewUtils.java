/*
 * Builds "javascript:" URL strings that call a page function inside a try/catch which logs any
 * error to the console, switches off forced dark rendering of a WebView while the device is in
 * night mode, and pulls one query parameter's value out of a URL by regex.
 */
package com.yy.mobile.util;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.yy.mobile.util.log.MLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewUtils {
    private static final String TAG = "WebViewUtils";
    /**
     *  外部调用H5的javascript函数名字
     */
    public static String buildJavascriptCall(String functionName) {
        return buildJavascriptCallWithArgs(functionName, "");
    }

    public static String buildJavascriptCallWithArgs(String functionName, String args) {
        // Args are inserted verbatim, so ("f", "1") yields
        // "javascript:try{f(1)}catch(e){if(console)console.log(e)}".
        return "javascript:try{" + functionName + "(" + args + ")}catch(e){if(console)console.log(e)}";
    }

    /**
     * 关闭webview Android Q + 在浅色模式 黑夜模式的属性
     */
    @SuppressLint("NewApi")
    public static void disableForceDark(WebView webView) {
        // Forced dark is turned off only while ScreenUtil reports night mode; otherwise the
        // settings are left untouched.
        if (ScreenUtil.isNightMode()) {
            try {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            } catch (Exception e) {
                MLog.logErrorWithThrowable(TAG,"disable error",e);
            }
        }
    }

    public static String getUrlParam(String param, String url) {
        MLog.logInfo(TAG, "getUrlParam param = " + param + ", url = " + url);
        // Group 2 captures the text after "=" up to the next "&".
        Pattern pattern = Pattern.compile("(\\?|&+)" + param + "=([^&]*)");
        Matcher matcher = pattern.matcher(url);
        String paramValue = "";
        // Each later match overwrites the earlier one, so "a?x=1&x=2" with param "x" returns "2";
        // no match returns "".
        while (matcher.find()) {
            try {
                paramValue = matcher.group(2);
            } catch (Throwable e) {
                paramValue = "";
            }
        }
        return paramValue;
    }
}
