/*
 * OkHttp callback that turns one auth HTTP reply into result events. onResponse reads the body,
 * parseJsonData flattens the JSON into a string map, and onAuthCallback picks a branch by the
 * method name given at construction. That branch fires AuthHandleProxy events and sometimes saves
 * credentials, stores a token or starts a Hydra login. onFailure builds a map with no success key,
 * so a transport error takes the same failure branch as a server error. The static stoken is
 * shared by all instances and is overwritten by the sendSms, loginInit and qrLoginScan successes.
 */
package com.yy.torlenor.callback;

import android.text.TextUtils;

import com.yy.torlenor.hydra.HydraManager;
import com.yy.torlenor.utils.AppInfoUtils;
import com.yy.torlenor.utils.Constant;
import com.yy.torlenor.utils.Global;
import com.yy.torlenor.utils.SharedPreferencesHelper;
import com.yy.torlenor.web.AuthWebActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class HttpCallback implements Callback {
    /**
     * Volatile so that a write from one callback thread is visible to reads on other threads.
     */
    public static volatile String stoken;
    private String TAG = "udbAuth-HttpManager";

    /**
     * Selects the branch in onAuthCallback. A name with no matching case produces no event at all.
     */
    private String mMethodName;
    private String mChannel;//第三方登陆channel

    public HttpCallback(String methodName) {
        this.mMethodName = methodName;
    }

    public HttpCallback(String methodName, String channel) {
        this.mMethodName = methodName;
        this.mChannel = channel;
    }

    /**
     * Returns an empty string for a missing field, an empty value, or the text "null" in any
     * letter case, so callers only need to test for emptiness. Non-string values come back as
     * their text: for example, a numeric rescode 0 gives "0".
     */
    private String getSafeField(JSONObject jsonData, String fieldName) throws JSONException {
        if (!jsonData.has(fieldName)) return "";
        String data = jsonData.getString(fieldName);
        if (!TextUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)) {
            return data;
        } else {
            return "";
        }
    }

    private void onAuthCallback(Map<String, String> resultMap) {
        // Only the presence of the key matters. parseJsonData adds it only for rescode "0", and
        // onFailure never adds it.
        boolean success = resultMap.containsKey("success");
        // On success, msg holds the raw response body. On failure, it holds the error JSON built
        // by AppInfoUtils.getJson.
        String errMesg = resultMap.get("msg");
        switch (mMethodName) {
            case "bindThirdAccountInit"://第三方账号绑定初始化
                if (success) {
                    // Both the specific event and the generic bind event are sent. setChannel
                    // writes onto the shared enum constant before that constant is passed on.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindThirdAccountInitSuccess.setChannel(mChannel), errMesg);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindSuccess.setChannel(mChannel), errMesg);
                } else {
                    // Only onFailure sets the code key, so a server-side failure reaches this line
                    // with a null code.
                    String resCode = resultMap.get("code");
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindThirdAccountInitFail.setChannel(mChannel).setCode(resCode), errMesg);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindFail.setChannel(mChannel).setCode(resCode), errMesg);
                }
                break;
            case "bindThirdAccountSendSms"://第三方绑定账号发送短信验证码
                if (success) {
                    //发送短信成功
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindThirdAccountSendSmsSuccess, errMesg);
                } else {
                    //发送短信失败
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindThirdAccountSendSmsFail, errMesg);
                }
                break;
            case "qrLoginScan"://扫码
                if (success) {
                    String newStoken = resultMap.get("stoken");
                    // Replaces the shared token with the reply's stoken, or with null when the
                    // reply carried none.
                    stoken = newStoken;
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginScanSuccess, errMesg);
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginScanFail, errMesg);
                }
                KLog.d(TAG, "qrLoginScan" + "-stoken: " + stoken);
                break;
            case "qrLoginConfirm"://扫码登录授权
                if (success) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginConfirmSuccess, errMesg);
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginConfirmFail, errMesg);
                }
                break;
            case "qrLoginCancel"://取消授权
                if (success) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginCancelSuccess, errMesg);
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginCancelFail, errMesg);
                }
                break;
            case "qrLoginInvalidCredit"://校验登录凭证
                if (success) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginInvalidCreditSuccess, errMesg);
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onQrLoginInvalidCreditFail, errMesg);
                }
                break;
            case "verifySms"://校验验证码
                if (success) {
                    String credentials = resultMap.get("data");
                    // The data value is the reply's data field as text. It is null here when the
                    // reply had no data.
                    SharedPreferencesHelper.INSTANCE.saveCredentials(credentials);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onVerifySmsSuccess, errMesg);
                    HydraManager.INSTANCE.hydraLogin();
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onVerifySmsFail, errMesg);
                    // setType and setCode mark the shared onLoginFail constant with the step that
                    // failed. The code is null unless the failure came from onFailure.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onVerifySmsFail").setCode(resultMap.get("code")), errMesg);
                }
                break;
            case "sendSms"://发送短信
                if (success) {
                    String newStoken = resultMap.get("stoken");
                    stoken = newStoken;
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onSendSmsSuccess, errMesg);
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onSendSmsFail, errMesg);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onSendSmsFail"), errMesg);
                }
                break;
            case "thirdLogin"://第三方登录
                // On success, errMesg is the whole raw response body, and that body is what gets
                // saved as this channel's credentials.
                if (success) {
                    //保存凭证
                    SharedPreferencesHelper.INSTANCE.saveThirdLoginCredentials(mChannel, errMesg);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onThirdLoginLinkSuccess.setChannel(mChannel), errMesg);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginSuccess.setChannel(mChannel).setType("onThirdLoginLinkSuccess"), errMesg);
                    HydraManager.INSTANCE.hydraLogin();
                } else {
                    String code = resultMap.get("rescode");
                    // Rescode "-16" is the only failure that opens the bind-phone web page,
                    // passing the reply's data as the token, instead of sending fail events.
                    if (TextUtils.equals("-16", code)) {
                        //跳转绑定手机号
                        String newStoken = resultMap.get("data");
                        AuthWebActivity.startThirdLoginBindPhoneWebActivity(Global.getContext(), mChannel, newStoken);
                    } else {
                        // onFailure sets no rescode, so a transport error always lands here with
                        // code "100070". A server-side failure lands here with a null code.
                        code = resultMap.get("code");
                        AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onThirdLoginLinkFail.setChannel(mChannel).setCode(code), errMesg);
                        AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setChannel(mChannel).setType("onThirdLoginLinkFail").setCode(code), errMesg);
                    }
                }
                break;
            case "loginInit"://登录初始化
                if (success) {
                    String newStoken = resultMap.get("stoken");
                    stoken = newStoken;
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginInitSuccess, errMesg);
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginInitFail, errMesg);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onLoginInitFail"), errMesg);
                }
                break;
            case "heartBeat":
                if (success) {
                    // A success reply without a numeric data.timestamp makes parseLong throw. The
                    // catch in onResponse logs the error, and the offset keeps its old value.
                    long serverTimeStamp = Long.parseLong(resultMap.get("timestamp"));
                    // This is the server clock minus the local clock, in milliseconds. For
                    // example, a server time of 1000500 and a local time of 1000000 give 500.
                    Constant.serverTimeStampDiff = serverTimeStamp - System.currentTimeMillis();
                    KLog.debug(TAG, mMethodName + "-serverTimeStampDiff: " + Constant.serverTimeStampDiff);
                }
                break;
        }
    }

    /**
     * On rescode "0" the map holds success, optional stoken and data, and msg as the raw body;
     * otherwise it holds rescode and data, msg is an error JSON built from rescode and resmsg and
     * there is no success key. A parse error gives msg built with "-3".
     */
    private Map<String, String> parseJsonData(String data) {
        Map<String, String> resultMap = new HashMap();
        try {
            JSONObject jBase = new JSONObject(data);
            String resCode = getSafeField(jBase, "rescode");
            String resMessage = getSafeField(jBase, "resmsg");
            // A missing rescode gives "" and takes the failure path, the same as any non-zero
            // code.
            if (TextUtils.equals("0", resCode)) {
                //resCode == 0,成功
                resultMap.put("success", "true");
                String newStoken = getSafeField(jBase, "stoken");
                if (!TextUtils.isEmpty(newStoken)) {
                    resultMap.put("stoken", newStoken);
                }
                String jData = getSafeField(jBase, "data");
                if (!TextUtils.isEmpty(jData)) {
                    resultMap.put("data", jData);
                    // optJSONObject returns null when data is a string or an array, so a timestamp
                    // is read only when data is an object.
                    JSONObject oData = jBase.optJSONObject("data");
                    if (oData != null && oData.has("timestamp")) {
                        resultMap.put("timestamp", "" + oData.getLong("timestamp"));
                    }
                }
            } else {
                resultMap.put("rescode", resCode);
                resultMap.put("data", getSafeField(jBase, "data"));
                // Reassigning data here means the msg entry below gets the error JSON instead of
                // the body.
                data = AppInfoUtils.getJson(resCode, resMessage);
            }
        } catch (JSONException e) {
            KLog.d(TAG, mMethodName + "-onResponse parse data error: " + e.getMessage());
            // If the failure happens after success was already put, for example on a non-numeric
            // timestamp, the map keeps success but msg becomes the "-3" error JSON.
            data = AppInfoUtils.getJson("-3", e.getMessage());
        }
        //添加返回结果
        resultMap.put("msg", data);
        return resultMap;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Exceptions thrown by listeners or while building the map are logged here rather than
        // propagated into OkHttp.
        try {
            KLog.d(TAG, mMethodName + "-onFailure: " + e.getMessage());

            Map<String, String> resultMap = new HashMap();
            String errMesg = AppInfoUtils.getJson("-2", e.getMessage());
            resultMap.put("msg", errMesg);
            // Fixed code for transport errors; the failure branches read it through get("code").
            resultMap.put("code", "100070");
            onAuthCallback(resultMap);
        } catch (Exception er) {
            KLog.d(TAG, "HttpCallback-onFailure error: " + er.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // The HTTP status is not checked, so any body is parsed. string() reads the whole body
            // and consumes it, so the body can be read only once.
            String data = response.body().string();
            KLog.debug(TAG, mMethodName + "-onResponse: " + data);
            onAuthCallback(parseJsonData(data));
        } catch (Exception e) {
            KLog.d(TAG, "HttpCallback-onResponse error: " + e.getMessage());
        }
    }
}
