/*
 * Turns a JSON text into a Bundle by parsing it and handing the object to BundleUtils.
 */
package com.duowan.companion.reactnative.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.yy.mobile.reactnative.utils.BundleUtils;
import com.yy.mobile.util.log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    public static Bundle stringToBundle(String jsonStr) {
        // Null or empty input returns null without any parsing.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        Bundle ret = null;
        // Any Throwable from parsing or conversion is logged and yields null, so a caller can't
        // tell bad JSON from empty input by the result.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            ret = objectToBundle(jsonObject);
        } catch (Throwable throwable) {
            MLog.logErrorWithThrowable(TAG, "jsonStringToBundle", throwable);
        }

        return ret;
    }

    /**
     * A declared JSONException reaches the caller here, unlike stringToBundle.
     */
    public static Bundle objectToBundle(JSONObject object) throws JSONException {
        return BundleUtils.INSTANCE.jsonObjectToBundle(object);
    }

}
