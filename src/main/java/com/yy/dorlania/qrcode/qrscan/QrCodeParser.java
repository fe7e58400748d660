/*
 * Sends a QR code's id to a fixed server endpoint and reports the outcome through a two-method
 * callback. parse takes the id from the last path segment of the given URL, adds it as the "id"
 * parameter and runs a string query through RequestManager. The response handler calls onSuccess
 * once the body parses as a JSON object and onError on a JSONException. A request failure also
 * calls onError. The callback may be null, in which case results are only logged.
 */
package com.yy.dorlania.qrcode.qrscan;

import android.net.Uri;

import com.yy.mobile.http.DefaultRequestParam;
import com.yy.mobile.http.RequestParam;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.manager.RequestManager;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.util.log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeParser {

    /**
     * log TAG
     */
    private static final String TAG = "QrCodeParser";

    private static final String QR_CODE_URL = "https://www.qrcode-host.example/c/qrcode/qrCodeCmd.action";

    public interface Callback {
        void onSuccess();

        void onError();
    }

    public static void parse(String url, Callback listener) {

        MLog.logInfo(TAG, "start request scheme string : " + url);

        RequestParam param = new DefaultRequestParam();

        Uri uri = Uri.parse(url);
        // A URL whose path ends in /c/42 yields id 42; the query and fragment are not part of the
        // segment.
        String id = uri.getLastPathSegment();
        param.addParam("id", id);

        RequestManager.getInstance().queryString(QR_CODE_URL, param, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.logPrintFormat(TAG, "response:%s", response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String cmd = json.optString("cmd");
                    MLog.logInfo(TAG, "get response from server " + url + " ==>> "
                            + response);
                    // Reached for any body that parses as a JSON object.
                    if (null != listener) {
                        listener.onSuccess();
                    }
                } catch (JSONException e) {
                    MLog.logExceptionError(TAG, e);
                    MLog.logInfo(TAG, "request scheme string : " + url + " error!"
                            + e.getMessage());
                    if (null != listener) {
                        listener.onError();
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onError(RequestError error) {
                MLog.logInfo(TAG, "request scheme string : " + url + " error!"
                        + error.getMessage());
                // Request failures end here, so the callback gets one onError for either failure
                // path.
                if (null != listener) {
                    listener.onError();
                }
            }
        });
    }
}
