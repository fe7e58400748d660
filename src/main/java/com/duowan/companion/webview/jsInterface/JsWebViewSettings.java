package com.duowan.companion.webview.jsInterface;

import org.json.JSONObject;

/**
 * The settings a page sends through ui.setWebViewSettings ({"setTextZoom": percent}): handed to
 * the host's UIDelegate, which applies them to the page's WebView on the main thread.
 */
public class JsWebViewSettings {

    private final UIDelegate uiDelegate;

    public JsWebViewSettings(UIDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
    }

    public void applySettings(JSONObject settings) {
        uiDelegate.onJsonData(settings);
    }
}
