/*
 * Sends the authentication SDK's HTTP calls over one shared OkHttp client. They cover QR-code
 * login reports, SMS and third-party login and binding, credential login, config and last-login
 * fetches, heartbeats, one file download, and protobuf-encoded anti-code requests. Most methods
 * copy the common parameter map, add their own values, encode the result as a GET query string or
 * a POST form, and enqueue it with an HttpCallback labelled by operation name. The static
 * HttpCallback.stoken is shared: loginInit and qrLoginScan reset it, and later steps send whatever
 * it holds at that moment. The methods that call execute() block, so Android requires them off the
 * main thread; the hdid flow runs on a pool thread with timed retries.
 */
package com.yy.torlenor.http;

import TorleNor.nano.AntiCodegetverify;

import android.os.Build;
import android.text.TextUtils;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.controller.OaidController;
import com.yy.hiidostatis.inner.util.ArdUtil;
import com.yy.torlenor.AuthJNI;
import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.callback.AuthHandleProxy;
import com.yy.torlenor.callback.AuthLoginCommonProxy;
import com.yy.torlenor.callback.HttpCallback;
import com.yy.torlenor.callback.IAuthCallback;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;
import com.yy.torlenor.callback.ICredentialsCallback;
import com.yy.torlenor.callback.NetworkEventListener;
import com.yy.torlenor.hydra.HydraManager;
import com.yy.torlenor.jni.AUtils;
import com.yy.torlenor.jni.AuthCore;
import com.yy.torlenor.utils.AppInfoUtils;
import com.yy.torlenor.utils.Constant;
import com.yy.torlenor.utils.DeviceUtils;
import com.yy.torlenor.utils.FutureTaskUtils;
import com.yy.torlenor.utils.Global;
import com.yy.torlenor.utils.SharedPreferencesHelper;
import com.yy.torlenor.utils.ThreadPoolMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * Enum singleton, so the stored bind channel and the static caches below are shared by every
 * caller in the process.
 */
public enum HttpManager {
    INSTANCE;


    private String TAG = "udbAuth-HttpManager";

    public static OkHttpClient okHttpClient;

    /**
     * Holds the "channel" value from the last bindThirdAccountInit call and hands it to that
     * call's HttpCallback. It persists until the next init overwrites it.
     */
    private String bindThirdAccountChannel;

    /**
     * Builds the client on first use and stores it in the static field, and every later call
     * returns that same client, so all requests share one connection pool and configuration. The
     * settings are 10 s connect, read and write timeouts, HTTP/1.1 only (HTTP/2 is never
     * negotiated), redirects followed, retry on connection failure, TLS factory, trust manager and
     * hostname verifier from SSLSocketClient, and a NetworkEventListener attached to every call.
     */
    private OkHttpClient getDefaultOkHttpClient(){
        if (okHttpClient == null) {
            synchronized (HttpManager.class) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .followRedirects(true)
                        //重连
                        .retryOnConnectionFailure(true)
                        .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                        .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                        .eventListener(new NetworkEventListener())
                        .build();
            }
        }
        return okHttpClient;
    }

    /**
     * 获取http返回的stoken
     * @return stoken
     */
    private String getStoken(){
        // Reads the shared static directly, so the result is whatever value the field holds at
        // call time, empty after a reset.
        return HttpCallback.stoken;
    }

    /**
     * 扫码登录，根据二维码信息上报扫码
     *
     * @param qrcodeId 获取二维码返回的qrcodeId
     * @param uid 当前登录uid
     * @param map 其他参数信息
     */
    public void qrLoginScan(String qrcodeId, String uid, Map<String, String> map){
        // Resetting the token at the start of a scan means a following qrLoginConfirm or
        // qrLoginCancel sends an empty stoken unless a later response stores a new one.
        HttpCallback.stoken = "";
        // Copying into a new HashMap keeps the puts below out of the map getCommonMap returns.
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        // Only extJson is URL-encoded, because it is pasted raw into the query string. qrcodeId,
        // uid and the common values are appended exactly as given.
        params.put("extJson", URLEncoder.encode(AppInfoUtils.getExtJsonStr(Global.getContext(), map)));
        params.put("qrcodeId", qrcodeId);
        params.put("uid", uid);
        StringBuilder url = new StringBuilder();
        url.append(Constant.getQrLoginScanUrl()).append("?");
        // Emits "key=value&" per entry in HashMap order, which is unspecified, and leaves a
        // trailing '&', e.g. "...?uid=1&qrcodeId=abc&"; a null value becomes the text "null".
        for (String key : params.keySet()) {
            String value = params.get(key);
            url.append(key).append("=").append(value).append("&");
        }
        // This URL carries no stoken or otp, so logging it in full reveals neither.
        KLog.debug(TAG, "qrLoginScan url: " + url);
        Request request = new Request.Builder().get().url(url.toString()).build();
        // Asynchronous; the outcome is handled by HttpCallback under the label "qrLoginScan", not
        // returned here.
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("qrLoginScan"));
    }

    /**
     * 扫码登录，根据二维码信息上报确认登录
     *
     * @param qrcodeId 获取二维码返回的qrcodeId
     * @param uid 当前登录uid
     */
    public void qrLoginConfirm(String qrcodeId, String uid){
        // Same query-string construction as qrLoginScan, plus the current stoken and a one-time
        // password; extJson gets no extra entries.
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        params.put("extJson", URLEncoder.encode(AppInfoUtils.getExtJsonStr(Global.getContext(), null)));
        params.put("qrcodeId", qrcodeId);
        params.put("uid", uid);
        params.put("stoken", getStoken());
        // Logs only whether the token is empty, masking its value.
        KLog.debug(TAG, "qrLoginConfirm url-stoken: " + (TextUtils.isEmpty(getStoken()) ? "empty" : "***"));
        // Converts the OTP that YYAuthSDK returns into a String for the query.
        params.put("otp", new String(YYAuthSDK.INSTANCE.getOTP()));

        StringBuilder url = new StringBuilder();
        url.append(Constant.getQrLoginConfirmUrl()).append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            url.append(key).append("=").append(value).append("&");
        }
        // 不输出带有stoken和otp的完整地址
        KLog.debug(TAG, "qrLoginConfirm url: " + Constant.getQrLoginConfirmUrl());
        Request request = new Request.Builder().get().url(url.toString()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("qrLoginConfirm"));
    }


    /**
     * 扫码登录，根据二维码信息上报取消确认登录
     *
     * @param qrcodeId 获取二维码返回的qrcodeId
     * @param uid 当前登录uid
     */
    public void qrLoginCancel(String qrcodeId, String uid){
        // Mirrors qrLoginConfirm, including stoken and otp, and reports under the label
        // "qrLoginCancel".
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        params.put("extJson", URLEncoder.encode(AppInfoUtils.getExtJsonStr(Global.getContext(), null)));
        params.put("qrcodeId", qrcodeId);
        params.put("uid", uid);
        params.put("stoken", getStoken());
        params.put("otp", new String(YYAuthSDK.INSTANCE.getOTP()));

        StringBuilder url = new StringBuilder();
        url.append(Constant.getQrLoginCancelUrl()).append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            url.append(key).append("=").append(value).append("&");
        }
        // 不输出带有stoken和otp的完整地址
        KLog.debug(TAG, "qrLoginCancel url: " + Constant.getQrLoginCancelUrl());
        Request request = new Request.Builder().get().url(url.toString()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("qrLoginCancel"));
    }


    /**
     * 扫码登录，根据二维码信息上报credit失效
     *
     * @param qrcodeId 获取二维码返回的qrcodeId
     * @param uid 当前登录uid
     * @param subAppId 当前的subappid
     */
    public void qrLoginInvalidCredit(String qrcodeId, String uid, String subAppId){
        // Unlike confirm and cancel it sends no stoken; it adds the otp and the caller's subappid
        // instead.
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        params.put("extJson", URLEncoder.encode(AppInfoUtils.getExtJsonStr(Global.getContext(), null)));
        params.put("qrcodeId", qrcodeId);
        params.put("uid", uid);
        params.put("otp", new String(YYAuthSDK.INSTANCE.getOTP()));
        // 当前的subappid
        params.put("subappid", subAppId);

        StringBuilder url = new StringBuilder();
        url.append(Constant.getQrLoginInvalidCreditUrl()).append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            url.append(key).append("=").append(value).append("&");
        }
        // 不输出带有otp的完整地址
        KLog.debug(TAG, "qrLoginInvalidCredit url: " + Constant.getQrLoginInvalidCreditUrl());
        Request request = new Request.Builder().get().url(url.toString()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("qrLoginInvalidCredit"));
    }

    /**
     * 获取手机号
     * @return mobile
     */
    public String getMobileStatus(){
        // Builds its map from scratch, without the common parameters, and blocks the calling
        // thread with execute(). It returns the "mobile" string from the response, or "" on a
        // non-2xx status, a missing body, an IOException or unparsable JSON.
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", AUtils.getDeviceId(Global.getContext()));
        // Concatenating with "" turns the uid into text whatever its numeric type.
        params.put("uid", YYAuthSDK.INSTANCE.getUid() + "");
        params.put("credit", YYAuthSDK.INSTANCE.getCredit());
        params.put("appid", Global.getAppId());

        StringBuilder url = new StringBuilder();
        url.append(Constant.getMobileStatusUrl()).append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            url.append(key).append("=").append(value).append("&");
        }
        // 不输出带有credit的完整地址
        KLog.debug(TAG, "getMobileStatus url: " + Constant.getMobileStatusUrl());
        Request request = new Request.Builder().get().url(url.toString()).build();
        // try-with-resources closes the response whichever branch returns.
        try (Response response = getDefaultOkHttpClient().newCall(request).execute()) {
            if (response!= null && response.isSuccessful() && response.body() != null){
                return getValue(response.body().string());
            }
        } catch (IOException e) {
            KLog.d(TAG, "getMobileStatus error: " + e.getMessage());
        }
        return "";
    }

    /**
     * Expects a body shaped like {"data":{"mobile":"..."}}. A missing or non-object "data" makes
     * getJSONObject throw, which is caught, so the method returns "" in that case, when "mobile"
     * is absent, and for invalid JSON.
     */
    private String getValue(String json){
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            if (jsonObject.has("mobile")) {
                return jsonObject.getString("mobile");
            }
        } catch (JSONException e) {
            KLog.d(TAG, "getValue error: " + e.getMessage());
        }
        return "";
    }

    /**
     * 初始化注册登录
     */
    public void loginInit(){
        // Starts a login session by resetting the shared stoken and POSTing the common parameters
        // plus callback=js and type=all as a form.
        HttpCallback.stoken = "";
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        params.put("callback", "js");
        params.put("type", "all");
        FormBody.Builder builder = new FormBody.Builder();
        // Form values are encoded by FormBody itself, so no manual URL encoding is needed here.
        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        KLog.debug(TAG, "loginInit url: " + Constant.getLoginInitUrl());
        Request request = new Request.Builder().url(Constant.getLoginInitUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("loginInit"));
    }

    /**
     * 三方登录
     *
     * @param params 请求参数
     */
    public void thirdLogin(Map<String, String> params) {
        // remove() takes "tag" out of the caller's own map, so the caller sees its map changed and
        // the tag is not sent. The channel actually passed on is read from "channel" on the later
        // line.
        String channel = params.remove("tag");
        Map<String, String> map = new HashMap<>(AppInfoUtils.getCommonMap());
        // Caller values override common ones here, while the deviceid and extJson puts that follow
        // override any caller values with the same keys.
        map.putAll(params);
        map.put("deviceid", AUtils.getDeviceId(Global.getContext()));
        Map<String, String> antiCodeMap = new HashMap<>();
        // The anti-code goes into extJson only when getAntiCode returns a non-empty string;
        // otherwise extJson is built with an empty extra map.
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            antiCodeMap.put("antiCode", antiCode);
        }
        map.put("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));

        FormBody.Builder builder = new FormBody.Builder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            builder.add(key, value);
        }
        channel = params.get("channel");
        Request request =
                new Request.Builder().url(Constant.getThirdLoginUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("thirdLogin", channel));
    }

    /**
     * 绑定三方账号初始化准备
     * @param params 请求参数
     */
    public void bindThirdAccountInit(Map<String, String> params){
        // Takes the same steps as thirdLogin but in a different order. The common map, deviceid,
        // uid and credit go in first and putAll comes after, so caller entries can replace
        // deviceid, uid and credit; only extJson is written last.
        String channel = params.remove("tag");
        Map<String, String> map = new HashMap<>(AppInfoUtils.getCommonMap());
        map.put("deviceid", AUtils.getDeviceId(Global.getContext()));
        // Uses the static YYAuthSDK.sCurrentUid rather than getUid(); "" turns it into text.
        map.put("uid", YYAuthSDK.sCurrentUid + "");
        map.put("credit", YYAuthSDK.INSTANCE.getCredit());
        map.putAll(params);
        Map<String, String> antiCodeMap = new HashMap<>();
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            antiCodeMap.put("antiCode", antiCode);
        }
        map.put("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));
        // Stored in the field, not a local, so the channel stays available after this call
        // returns.
        bindThirdAccountChannel = params.get("channel");
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            builder.add(key, value);
        }
        Request request =
                new Request.Builder().url(Constant.getBindThirdAccountInitUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("bindThirdAccountInit", bindThirdAccountChannel));
    }

    /**
     * 绑定三方账号发送短信验证码
     * @param mobile 需要绑定帐号
     */
    public void bindThirdAccountSendSms(String mobile){
        // Posts the common parameters, the current shared stoken and the mobile number, plus the
        // anti-code in extJson when available.
        Map<String, String> map = new HashMap<>(AppInfoUtils.getCommonMap());
        map.put("stoken", HttpCallback.stoken);
        map.put("mobile", mobile);
        Map<String, String> antiCodeMap = new HashMap<>();
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            antiCodeMap.put("antiCode", antiCode);
        }
        map.put("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            builder.add(key, value);
        }
        KLog.debug(TAG, "bindThirdAccountSendSms url: "+Constant.getBindThirdAccountSendSmsUrl());
        Request request = new Request.Builder().url(Constant.getBindThirdAccountSendSmsUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("bindThirdAccountSendSms"));
    }

    /**
     * 绑定三方账号
     * @param account 手机号
     * @param code 验证码
     */
    public void bindThirdAccount(String account, String code){
        // Same shape as bindThirdAccountSendSms with the verification code added; both send the
        // stoken as currently held.
        Map<String, String> map = new HashMap<>(AppInfoUtils.getCommonMap());
        map.put("stoken", HttpCallback.stoken);
        map.put("mobile", account);
        map.put("code", code);
        Map<String, String> antiCodeMap = new HashMap<>();
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            antiCodeMap.put("antiCode", antiCode);
        }
        map.put("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            builder.add(key, value);
        }
        KLog.debug(TAG, "bindThirdAccount url: "+Constant.getBindThirdAccountUrl());
        Request request = new Request.Builder().url(Constant.getBindThirdAccountUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("bindThirdAccount"));
    }

    /**
     * 短信登录-发送验证码
     *
     */
    public void sendSms(String acct){
        // SMS login step that sends the account, the current stoken and stype "0", plus the
        // anti-code in extJson when one is returned.
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        params.put("acct", acct);
        params.put("stoken", HttpCallback.stoken);
        params.put("stype", "0");
        Map<String, String> antiCodeMap = new HashMap<>();
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            antiCodeMap.put("antiCode", antiCode);
        }
        params.put("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        KLog.debug(TAG, "sendSms url: " + Constant.getSendSmsUrl());
        Request request = new Request.Builder().url(Constant.getSendSmsUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("sendSms"));
    }

    /**
     * 短信登录-校验验证码
     *
     */
    public void verifySms(String acct, String code){
        // Companion to sendSms that submits the received code with the same account and stoken.
        Map<String, String> params = new HashMap<>(AppInfoUtils.getCommonMap());
        params.put("acct", acct);
        params.put("code", code);
        params.put("stoken", HttpCallback.stoken);
        Map<String, String> antiCodeMap = new HashMap<>();
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            antiCodeMap.put("antiCode", antiCode);
        }
        params.put("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        KLog.debug(TAG, "verifySms url: " + Constant.getVerifySmsUrl());
        Request request = new Request.Builder().url(Constant.getVerifySmsUrl()).post(builder.build()).build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("verifySms"));
    }

    /**
     * 凭证登录
     *
     * @param url 请求地址
     * @param params 请求参数
     * @param callback 结果回调
     */
    public void loginCredentials(String url, Map<String, String> params, ICredentialsCallback callback){
        // Gets the anti-code synchronously. If FutureTaskUtils reports a running task, get()
        // blocks until that task finishes; otherwise getAntiCodeWithLock computes it. Either way
        // the caller's thread waits. An ExecutionException or InterruptedException is only logged,
        // leaving antiCode null, so the form goes out without it.
        String antiCode = null;
        try {
            if (FutureTaskUtils.getInstance().isRunning()){
                antiCode = (String) FutureTaskUtils.getInstance().getFutureTask().get();
            }else {
                antiCode = DeviceUtils.getAntiCodeWithLock(true);
            }
        } catch (ExecutionException | InterruptedException e) {
            KLog.d(TAG, "run futureTask fail: " + e.getMessage());
        }
        Map<String, String> antiCodeMap = new HashMap<>();
        if (!TextUtils.isEmpty(antiCode)){
            antiCodeMap.put("antiCode", antiCode);
        }
        // A missing uid becomes "0" and a missing credit becomes "", so the form always has both
        // fields.
        String uid = params.get("uid") == null ? "0" : params.get("uid");
        String credit = params.get("credit") == null ? "" : params.get("credit");
        // Unlike the other POSTs, this form does not use the common map; it sends exactly appid,
        // region, lang, uid, credit and extJson.
        FormBody.Builder builder = new FormBody.Builder()
                .add("appid", Global.getAppId())
                .add("region", Global.getRegion())
                .add("lang", Global.getLang())
                .add("uid", uid)
                .add("credit", credit)
                .add("extJson", AppInfoUtils.getExtJsonStr(Global.getContext(), antiCodeMap));

        // A fresh UUID per call, sent as the x-traceid header and logged, so this request can be
        // matched across client and server logs.
        String traceId = UUID.randomUUID().toString();
        KLog.d(TAG, "x-traceid:" + traceId);
        // The "creditLogin" tag marks the request so code holding the call, such as event
        // listeners, can tell it apart.
        Request request = new Request.Builder().tag("creditLogin").header("x-traceid", traceId).url(url).post(builder.build()).build();
        // Results go to the given callback when it is non-null. When it is null they are broadcast
        // through AuthHandleProxy twice, as the specific credit-login event and as the generic
        // login event typed "onCreditLoginFail"/"onCreditLoginSuccess". An elapsed-time event is
        // sent afterwards in either case.
        getDefaultOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures use result code "-2" for both broadcast events and for the
                // elapsed event.
                KLog.d(TAG, "loginCredentials fail: " + e.getMessage());
                if (callback != null){
                    callback.onFailure(e.getMessage());
                }else {
                    AuthHandleProxy
                            .Instance
                            .onAuthRes(IAuthCallback.AuthType.onCreditLoginFail, AppInfoUtils.getJson("-2", e.getMessage()));
                    AuthHandleProxy
                            .Instance
                            .onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onCreditLoginFail"), AppInfoUtils.getJson("-2", e.getMessage()));
                }
                AuthLoginCommonProxy
                        .Instance
                        .onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent.setResCode("-2"), "udbCreditLoginFail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                try {
                    // If reading the body fails, the handler reuses onFailure, reporting "-2" and
                    // its elapsed event, then returns so no second report follows.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                KLog.debug(TAG, "loginCredentials-onResponse");
                // Starts at "-1" so the elapsed event still carries a code when parsing fails
                // before "rescode" is read.
                String resCode = "-1";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if "rescode" is missing, which sends the flow to the "-3"
                    // branch; a numeric value is coerced to text, so {"rescode":0} yields "0".
                    resCode = jsonObject.getString("rescode");
                    String resMsg = jsonObject.has("resmsg")?jsonObject.getString("resmsg"):"";
                    // Success requires the code to be exactly the text "0"; any other value, such
                    // as "1001", is a failure with that code.
                    boolean isSuccess = TextUtils.equals("0", resCode);
                    if (isSuccess){
                        // The user info is stored before any callback runs and before hydraLogin,
                        // so both happen after the local update.
                        SharedPreferencesHelper.INSTANCE.updateUserInfo(result);
                        if (callback != null){
                            callback.onSuccess(result);
                        }else {
                            AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onCreditLoginSuccess, result);
                            AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginSuccess.setType("onCreditLoginSuccess"), result);
                        }
                        // hydraLogin runs after every successful response, whether or not a
                        // callback was given.
                        HydraManager.INSTANCE.hydraLogin();
                    }else {
                        if (callback != null){
                            // An explicit callback receives only the message; the numeric code
                            // reaches only the proxy events.
                            callback.onFailure(resMsg);
                        }else {
                            AuthHandleProxy
                                    .Instance
                                    .onAuthRes(IAuthCallback.AuthType.onCreditLoginFail.setCode(resCode), AppInfoUtils.getJson(resCode, resMsg));
                            AuthHandleProxy
                                    .Instance
                                    .onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onCreditLoginFail").setCode(resCode), AppInfoUtils.getJson(resCode, resMsg));
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON an explicit callback gets the raw body text, while the
                    // proxy path gets code "-3" with the parser message.
                    KLog.d(TAG, "loginCredentials parse data error: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure(result);
                    }else {
                        AuthHandleProxy
                                .Instance
                                .onAuthRes(IAuthCallback.AuthType.onCreditLoginFail, AppInfoUtils.getJson("-3", e.getMessage()));
                        AuthHandleProxy
                                .Instance
                                .onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onCreditLoginFail"), AppInfoUtils.getJson("-3", e.getMessage()));
                    }
                }
                // The elapsed event carries "-1" if parsing failed before "rescode" was read,
                // otherwise the code from the response.
                AuthLoginCommonProxy
                        .Instance
                        .onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent.setResCode(resCode), "udbCreditLoginEnd");
            }
        });
    }

    /**
     * 请求登录配置
     */
    public void loadLoginConfig(){
        // Builds a GET query by hand from app version, appid, channel and hdid, none of them
        // URL-encoded.
        StringBuilder url = new StringBuilder();
        url.append(Constant.getLoadLoginConfigUrl()).append("?")
                .append("appVersion").append("=").append(AUtils.getAppVersion(Global.getContext())).append("&")
                .append("appid").append("=").append(Global.getAppId()).append("&")
                .append("channel").append("=").append(AppInfoUtils.getChannel(Global.getContext())).append("&")
                .append("hdid").append("=").append(HiidoSDK.instance().getHdid(Global.getContext()));
        KLog.debug(TAG, "loadLoginConfig url: " + url.toString());
        Request request = new Request.Builder().url(url.toString()).get().build();
        getDefaultOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is saved, so the previously stored config stays as it was.
                KLog.d(TAG, "loadLoginConfig-onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is not checked, so the body is saved whatever the HTTP status.
                String config = response.body().string();
                KLog.debug(TAG, "loadLoginConfig-onResponse: " + config);
                SharedPreferencesHelper.INSTANCE.saveLoginConfig(config);
            }
        });
    }

    /**
     * 请求上一次登录信息
     *
     * @return result
     */
    public String loadLoginLastInfo(){
        // Blocks with execute() and returns the raw body whatever the status, or "" when the body
        // is null or an IOException occurs. ticket, ispType and netType are sent empty, and the
        // traceId travels as a query parameter, not a header.
        String traceId = UUID.randomUUID().toString();
        StringBuilder url = new StringBuilder();
        url.append(Constant.getLoadLoginLastInfoUrl()).append("?")
                .append("appVersion").append("=").append(AUtils.getAppVersion(Global.getContext())).append("&")
                .append("appid").append("=").append(Global.getAppId()).append("&")
                .append("channel").append("=").append(AppInfoUtils.getChannel(Global.getContext())).append("&")
                .append("hdid").append("=").append(HiidoSDK.instance().getHdid(Global.getContext())).append("&")
                .append("model").append("=").append(ArdUtil.getModel(Global.getContext())).append("&")
                .append("os").append("=").append(ArdUtil.getOS(Global.getContext())).append("&")
                .append("osVersion").append("=").append(Build.VERSION.RELEASE).append("&")
                .append("ticket").append("=&")
                .append("ispType").append("=&")
                .append("netType").append("=&")
                .append("channel").append("=&")
                .append("traceId").append("=").append(traceId).append("&")
                .append("oaid").append("=").append(OaidController.INSTANCE.oaid());
        KLog.debug(TAG, "loadLoginLastInfo url: " + url.toString());
        Request request = new Request.Builder().url(url.toString()).get().build();
        try (Response response = getDefaultOkHttpClient().newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 心跳请求
     *
     * @param callbackUrl 请求地址
     */
    public void heartBeat(String callbackUrl) {
        // Turns the extJson built from the common map into query parameters by taking each
        // top-level key. A nested object's value becomes its JSON text, and nothing is
        // URL-encoded.
        StringBuffer buffer = new StringBuffer();
        buffer.append("?");
        String extJson = AppInfoUtils.getExtJsonStr(Global.getContext(), AppInfoUtils.getCommonMap());
        try {
            JSONObject jsonObject = new JSONObject(extJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                String value = jsonObject.getString(next);
                buffer.append(next).append("=").append(value).append("&");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops the final '&', e.g. "?a=1&b=2&" becomes "?a=1&b=2".
        if (buffer.toString().endsWith("&")) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        String sUrl = callbackUrl + buffer.toString();
        KLog.debug(TAG, "heartBeat url: " + sUrl);
        // The "heartBeat" tag marks these calls for anything inspecting requests.
        Request request = new Request.Builder().tag("heartBeat").url(sUrl).get().build();
        getDefaultOkHttpClient().newCall(request).enqueue(new HttpCallback("heartBeat"));
    }

    /**
     * 下载文件
     *
     * @param dir 保存目录
     * @param fileUrl 文件地址
     */
    public boolean downloadLoginLastInfoH5(String dir, String fileUrl) {
        // Blocks while downloading into dir/artifacts.zip, creating the directory if needed and
        // replacing any existing file. It returns true only for a 2xx response that was copied
        // completely. A non-2xx status returns false without touching the file, and an IOException
        // is printed and returns false.
        KLog.debug(TAG, "downloadLoginLastInfoH5 url: " + fileUrl);
        Request request = new Request.Builder().url(fileUrl).build();
        try (Response response = getDefaultOkHttpClient().newCall(request).execute();) {
            if (response.isSuccessful()) {
                InputStream is = response.body().byteStream();
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File artifacts = new File(file, "artifacts.zip");
                try (FileOutputStream fos = new FileOutputStream(artifacts);) {

                    // Copies through a 1 KB buffer until read() returns -1 at end of stream.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                }
                KLog.debug("downloadLoginLastInfoH5", artifacts.getAbsolutePath());
                KLog.debug("downloadLoginLastInfoH5", artifacts.length() + "");
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serializes an AntiGetSdkCodeReq (appId from Constant.BizName, timestamp 0, type from
     * ipv4ToInt) and POSTs the protobuf bytes, labelled form-urlencoded. The FunctionName and
     * ServiceName headers name the remote handler. Context carries a new UUID per request, and the
     * caller's Callback receives the raw response.
     */
    public void antiGetSdkCodeReq(String sUrl, Callback callback) {
        KLog.e(TAG, "antiGetSdkCodeReq-url: " + sUrl);
        int BizVersion = AppInfoUtils.ipv4ToInt(Constant.CMD_GET_IP_RESULT);
        AntiCodegetverify.AntiGetSdkCodeReq antiGetSdkCodeReq = new AntiCodegetverify.AntiGetSdkCodeReq();
        antiGetSdkCodeReq.appId = Constant.BizName;
        antiGetSdkCodeReq.timestamp = 0;
        antiGetSdkCodeReq.type = BizVersion;
        byte[] content = MessageNano.toByteArray(antiGetSdkCodeReq);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        Request request = new Request.Builder()
                .tag("antiGetSdkCodeReq")
                .url(sUrl)
                .addHeader("FunctionName", "AntiGetSdkCodeReq")
                .addHeader("ServiceName", "svc_anti_codegetverify")
                .addHeader("Context", UUID.randomUUID().toString())
                .post(body)
                .build();
        getDefaultOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * 请求sdk code并保存
     *
     * @param sUrl 请求地址
     */
    public void antiGetSdkCodeReq(String sUrl) {
        // Failures are ignored. A non-2xx response or missing body is closed and dropped.
        // Otherwise the body is parsed as AntiGetSdkCodeRsp and its data saved only when
        // non-empty, so an empty reply keeps the previously saved code. A malformed payload makes
        // mergeFrom throw an IOException out of onResponse before anything is saved.
        antiGetSdkCodeReq(sUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                CodedInputByteBufferNano codedInputByteBufferNano = CodedInputByteBufferNano.newInstance(response.body().bytes());
                byte[] sdkCode = new AntiCodegetverify.AntiGetSdkCodeRsp().mergeFrom(codedInputByteBufferNano).data;
                if (sdkCode != null && sdkCode.length != 0) {
                    SharedPreferencesHelper.INSTANCE.saveAntiCode(sdkCode);
                }
            }
        });
    }

    /**
     * Sends the caller's run-code result as the signature of an AntiVerifySdkResultReq, with
     * requestId from BizName, the fixed timestamp constant, flags 0 and an empty extra array. The
     * headers select the "_hw" service variant, and the caller's Callback receives the response.
     */
    public void antiVerifySdkResultReq(String url, byte[] runcodeResult, Callback callback) {
        int BizVersion = AppInfoUtils.ipv4ToInt(Constant.CMD_GET_IP_RESULT);
        AntiCodegetverify.AntiVerifySdkResultReq antiVerifySdkResultReq =
                new AntiCodegetverify.AntiVerifySdkResultReq();
        antiVerifySdkResultReq.requestId = Constant.BizName;
        antiVerifySdkResultReq.timestamp = 68719479743L;
        antiVerifySdkResultReq.type = BizVersion;
        antiVerifySdkResultReq.signature = runcodeResult;
        antiVerifySdkResultReq.flags = 0;
        antiVerifySdkResultReq.extra = new byte[0];
        byte[] content = MessageNano.toByteArray(antiVerifySdkResultReq);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("FunctionName", "AntiVerifySdkResultReqHw")
                .addHeader("ServiceName", "svc_anti_codegetverify_hw")
                .addHeader("Context", UUID.randomUUID().toString())
                .post(body)
                .build();
        getDefaultOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Builds an AntiReportReq the same way as antiGetSdkCodeReq, but it sends no Context header
     * and no tag.
     */
    public void antiReportReq(String url, Callback callback) {
        int BizVersion = AppInfoUtils.ipv4ToInt(Constant.CMD_GET_IP_RESULT);
        AntiCodegetverify.AntiReportReq antiReportReq = new AntiCodegetverify.AntiReportReq();
        antiReportReq.reportId = Constant.BizName;
        antiReportReq.timestamp = 0;
        antiReportReq.type = BizVersion;
        byte[] content = MessageNano.toByteArray(antiReportReq);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("FunctionName", "AntiReportReq")
                .addHeader("ServiceName", "svc_anti_codegetverify")
                .post(body)
                .build();
        getDefaultOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Static caches shared by every reportHdidSdkCode run. A value is kept once it is non-null,
     * and nothing in this class resets it, so retries and later calls reuse it rather than
     * requesting or computing it again.
     */
    private static byte[] runCodeResult = null;  // RunCode获取到的结果
    private static byte[] hdidSdkCode = null;    // hdid sdk code
    /**
     * The loop tests count <= maxRetryCount, so with 20 the loop can run up to 21 attempts.
     */
    private static final int maxRetryCount = 20;
    /**
     * Multiplied by 1000 for Thread.sleep, giving 30 000 ms between attempts.
     */
    private static final long RetryInterval = 30; // 重试间隔（秒）

    /**
     * 获取hdidsdkcode并上报验证结果
     *
     * @param hdid 设备hdid
     */
    public void getHdidSdkCodeAndReport(String hdid) {
        // Hands the work to the shared executor and returns at once, because reportHdidSdkCode
        // blocks on synchronous requests and sleeps between retries.
        ThreadPoolMgr.getExecutor().execute(() -> reportHdidSdkCode(hdid));
    }

    /**
     * Blocks on execute() and returns the response's data bytes for a 2xx reply, or null
     * otherwise. The argument is the hdid string passed to getHdidSdkCodeAndReport. An IOException
     * propagates and ends the retry loop.
     */
    private byte []antiGetHdidSdkCodeReq(String appID) throws IOException {
        AntiCodegetverify.AntiGetHdidSdkCodeReqHw antiGetHdidSdkCodeReqHw = new AntiCodegetverify.AntiGetHdidSdkCodeReqHw();
        antiGetHdidSdkCodeReqHw.appId = Constant.Biz_HDID_Name;  // biz_name
        antiGetHdidSdkCodeReqHw.packageName = appID;       // hdid
        antiGetHdidSdkCodeReqHw.type = 16777343;               // ip的int类型
        antiGetHdidSdkCodeReqHw.nonce = AuthCore.CreateRequestCode(appID);  // requestcode
        // The version is fixed at 1.
        antiGetHdidSdkCodeReqHw.version = 1;
        byte[] content = MessageNano.toByteArray(antiGetHdidSdkCodeReqHw);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        Request request = new Request.Builder()
                .url(Constant.getAntiUrl())
                .addHeader("FunctionName", "AntiGetHdidSdkCodeReq")
                .addHeader("ServiceName", "svc_anti_codegetverify")
                .addHeader("Context", UUID.randomUUID().toString())
                .post(body)
                .build();
        try (Response response = getDefaultOkHttpClient().newCall(request).execute()) {
            if(response.isSuccessful()){
                CodedInputByteBufferNano codedInputByteBufferNano = CodedInputByteBufferNano.newInstance(response.body().bytes());
                return new AntiCodegetverify.AntiGetHdidSdkCodeRspHw().mergeFrom(codedInputByteBufferNano).data;
            }
        }
        return null;
    }

    /**
     * Blocks on execute() and returns the response's result field on 2xx, or -1 otherwise. Because
     * the caller treats -1 as failure, a server result of -1 is also retried, and any other value,
     * 0 included, counts as success.
     */
    private int antiVerifyHdidSdkResultReq(String aHdid, byte []runCodeResult) throws IOException {
        AntiCodegetverify.AntiVerifyHdidSdkResultReqHw antiCodegetverify = new AntiCodegetverify.AntiVerifyHdidSdkResultReqHw();
        antiCodegetverify.hdid = Constant.Biz_HDID_Name;    // biz_name
        antiCodegetverify.sign = aHdid;         // hdid
        antiCodegetverify.type = 16777343;                 // ip的int类型
        antiCodegetverify.status = 1;
        antiCodegetverify.message = AuthCore.CreateRequestCode(aHdid);     // requestcode
        antiCodegetverify.data = runCodeResult;
        byte[] content = MessageNano.toByteArray(antiCodegetverify);

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        Request request = new Request.Builder()
                .url(Constant.getAntiUrl())
                .addHeader("FunctionName", "AntiVerifyHdidSdkResultReq")
                .addHeader("ServiceName", "svc_anti_codegetverify")
                .addHeader("Context", UUID.randomUUID().toString())
                .post(body)
                .build();
        try (Response response = getDefaultOkHttpClient().newCall(request).execute()) {
            if(response.isSuccessful()){
                CodedInputByteBufferNano codedInputByteBufferNano = CodedInputByteBufferNano.newInstance(response.body().bytes());
                AntiCodegetverify.AntiVerifyHdidSdkResultRspHw antiVerifyHdidSdkResultRspHw =
                        new AntiCodegetverify.AntiVerifyHdidSdkResultRspHw().mergeFrom(codedInputByteBufferNano);
                return antiVerifyHdidSdkResultRspHw.result;
            }
        }
        return -1;
    }

    /**
     * Each attempt fetches the SDK code if none is cached, computes the run-code result through
     * AuthJNI if none is cached, then submits it for verification. A verify result other than -1
     * ends the loop. If getAntiRes returns null, the cache stays null and the next attempt
     * recomputes it.
     */
    private void reportHdidSdkCode(String appID) {
        int count = 0;
        while (count<=maxRetryCount){
            try {
                KLog.e(TAG, "antiGetHdidSdkCode-hdid：" + appID);
                // A cached code skips the network fetch, so later attempts repeat only the steps
                // that have not yet produced a value.
                if (hdidSdkCode == null){
                    byte[] SdkCode = antiGetHdidSdkCodeReq(appID);
                    hdidSdkCode = SdkCode;
                }
                if (hdidSdkCode != null){
                    if (runCodeResult == null){
                        byte[] res_ = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(), hdidSdkCode, 0);
                        runCodeResult = res_;
                    }
                    KLog.e(TAG, "antiVerifyHdidSdkResultReq");
                    int rt = antiVerifyHdidSdkResultReq(appID, runCodeResult);
                    if (rt != -1) {
                        KLog.e(TAG, "antiGetHdidSdkCodeAndReport success");
                        break;
                    }
                }else {
                    KLog.d(TAG, "antiGetHdidSdkCode fail");
                }
                // The counter rises only after a failed attempt; if every attempt fails, the
                // method runs 21 of them and sleeps 30 s after each, about 630 s in total.
                count++;
                KLog.e(TAG, "antiGetHdidSdkCodeAndReport-count:" + count);
                // The sleep also follows the last failed attempt, delaying the method's return by
                // 30 s before the loop test ends it.
                Thread.sleep(RetryInterval * 1000);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
