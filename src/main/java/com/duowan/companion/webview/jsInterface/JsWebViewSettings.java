package com.duowan.companion.webview.jsInterface;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The page's own WebView settings that a page may change through ui.setWebViewSettings:
 * {"textZoom": percent}.
 */
public class JsWebViewSettings {

    private final WebView webView;

    public JsWebViewSettings(WebView webView) {
        this.webView = webView;
    }

    public void applySettings(JSONObject settings) {
        if (settings.has("textZoom")) {
            webView.getSettings().setTextZoom(settings.optInt("textZoom", 100));
        }
    }
}
