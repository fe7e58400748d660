/*
 * Declares two operations: reload, and getWebView, which returns an Android WebView.
 */
package com.duowan.companion.webview.jsInterface;

import android.webkit.WebView;

public interface IWebviewCommonMethod {
    void reload();
    WebView getWebView();
}
