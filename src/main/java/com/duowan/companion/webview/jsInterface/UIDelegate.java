/*
 * Declares a callback contract that takes either a Boolean flag, which may be null, or a
 * JSONObject.
 */
package com.duowan.companion.webview.jsInterface;

import org.json.JSONObject;

public interface UIDelegate {
    void onFlagChanged(Boolean flag);
    void onJsonData(JSONObject obj);
}
