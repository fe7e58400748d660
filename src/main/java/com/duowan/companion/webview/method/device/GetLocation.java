/*
 * Answers the page's "getLocation" call in the "device" module by asking LocationCore for a fresh
 * location and sending it to the page's JavaScript callback. invoke starts the request and returns
 * at once. The success listener hands the new location to callbackLocationToJs. The error listener
 * hands it the last known location from getCurrentLocation instead. callbackLocationToJs builds
 * the JSON reply, and release stops the location core when the JS lifecycle ends.
 */
package com.duowan.companion.webview.method.device;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.js.JsLifecycleProvider;
import com.yy.mobile.location.LocationCache;
import com.yy.mobile.location.LocationCore;
import com.yy.mobile.location.OnLocationListener;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.log.MLog;

import org.json.JSONObject;

/**
 * @Description Gets the geolocation information
 *
 */
public class GetLocation implements JsLifecycleProvider {
    private static final String TAG = "GetLocation";
    //Method description
    private static final String description = "获取地理位置";

    /**
     * Shared by every call on this instance: each successful reply overwrites its "code", "data"
     * and "msg" keys before it is serialized.
     */
    JSONObject resultJson = new JSONObject();


    private void callbackLocationToJs(LocationCache location, IApiModule.IJSCallback callback) {
        // Default reply, kept when location is null or building the JSON throws; its code is the
        // string "1", while success uses the number 0.
        String locationInfo = "{\"code\":\"1\",\"msg\":\"get location failed\"}";
        if (location != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("longitude", location.longitude);
                jsonObject.put("latitude", location.latitude);
                jsonObject.put("district", location.district);
                jsonObject.put("country", location.country);
                jsonObject.put("province", location.province);
                jsonObject.put("city", location.city);

                resultJson.put("code", 0);
                resultJson.put("data", jsonObject);
                resultJson.put("msg", "get location succeed");
                // Only reached when every put succeeded, so a half-built object never replaces the
                // failure text.
                locationInfo = resultJson.toString();
                MLog.logInfo(TAG, "getLocation locationInfo=" + locationInfo);
            } catch (Throwable e) {
                MLog.logErrorWithThrowable(TAG, "getLocation error, throwable=", e);
            }
        }
        if(callback != null){
            // The page receives the JSON wrapped in single quotes, e.g. '{"code":0,...}', so it
            // arrives as a JS string literal.
            callback.invokeCallback("'" + locationInfo + "'");
        }
    }


    @JsMethod(description = description, methodName = "getLocation", module = "device")
    public String invoke(@Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {
        MLog.logInfo(TAG, "getLocationInfo exec...");
        LocationCore.INSTANCE.getRealRecentLocation(new OnLocationListener() {
            @Override
            public void onLocationChanged(LocationCache info) {
                MLog.logInfo(TAG, "getLocationInfo onLocationChanged info=" + info);
                callbackLocationToJs(info, callback);
            }
        }, (erorr, e) -> {
            MLog.logErrorWithThrowable(TAG, "getLocation exception，use last location", e);
            LocationCache locationInfo = LocationCore.INSTANCE.getCurrentLocation();
            callbackLocationToJs(locationInfo, callback);
        });
        // The location arrives only through the callback; the synchronous return value is always
        // empty.
        return "";
    }

    @Override
    public void release() {
        LocationCore.INSTANCE.onTerminate();
    }
}
