/*
 * Exposes the login SDK as one enum instance that the host app sets up once with init and then
 * calls for credential login, third-party login or binding, OTP generation, web login pages and
 * logout. init fills Global with the context, app id, region and language. It then starts the
 * anti-code fetch and the heartbeat, passes device info to the native AuthCore, and only at the
 * end sets sInitOK, which many public methods check before doing any work. Network work goes
 * through HttpManager, often on ThreadPoolMgr's executor. Results reach the host through
 * AuthHandleProxy and AuthLoginCommonProxy rather than through return values. Stored credentials
 * come from SharedPreferencesHelper, keyed by uid, and sCurrentUid picks whose record getCredit,
 * getAccessToken, getUserInfo and getOTP read.
 */
package com.yy.torlenor;

import TorleNor.nano.AntiCodegetverify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.renvaza.Hydra;
import com.yy.torlenor.callback.AuthHandleProxy;
import com.yy.torlenor.callback.AuthLoginCommonProxy;
import com.yy.torlenor.callback.IAuthCallback;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;
import com.yy.torlenor.callback.ICredentialsCallback;
import com.yy.torlenor.callback.IHydraAPLoginCallback;
import com.yy.torlenor.callback.IUDBThirdPartyListener;
import com.yy.torlenor.callback.IWebLoginCallback;
import com.yy.torlenor.entity.AccountLoginRsp;
import com.yy.torlenor.entity.ActivityLifecycleCallbacksImpl;
import com.yy.torlenor.entity.UdbUserInfo;
import com.yy.torlenor.http.HttpManager;
import com.yy.torlenor.hydra.HydraManager;
import com.yy.torlenor.jni.AUtils;
import com.yy.torlenor.jni.AuthCore;
import com.yy.torlenor.update.H5UpdateManager;
import com.yy.torlenor.utils.AppInfoUtils;
import com.yy.torlenor.utils.Constant;
import com.yy.torlenor.utils.DeviceUtils;
import com.yy.torlenor.utils.DomainUtils;
import com.yy.torlenor.utils.FutureTaskUtils;
import com.yy.torlenor.utils.Global;
import com.yy.torlenor.utils.SharedPreferencesHelper;
import com.yy.torlenor.utils.ThreadPoolMgr;
import com.yy.torlenor.web.AuthWebActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;
import tv.athena.thirdparty.api.ThirdParty;
import tv.athena.thirdparty.api.ThirdPartyFailResult;
import tv.athena.thirdparty.api.ThirdPartyProduct;
import tv.athena.thirdparty.api.ThirdPartyUserInfo;
import tv.athena.thirdparty.impl.facebook.FacebookConfig;

/**
 * An enum with a single constant gives one instance per class loader, so callers reach every
 * instance method through INSTANCE.
 */
public enum YYAuthSDK {
    INSTANCE;

    static {
        // Runs when the enum class is first initialized, so the native library is loaded before
        // any SDK method runs; if loading fails, class initialization fails and INSTANCE cannot be
        // used.
        System.loadLibrary("udbauth-login");
    }

    /**
     * One shared option object, returned by getUdbOption. init reads its enableDownLoadH5Zip
     * field, so that option only has an effect if it is set before init.
     */
    private static UdbOption udbOption = new UdbOption();
    /**
     * Set to true only as the last step of init and never reset in this class; volatile so worker
     * threads see the write made by the init thread.
     */
    private static volatile boolean sInitOK = false;
    /**
     * Uid whose stored credentials the getters and getOTP read; 0 means not logged in, as isLogin
     * tests. This class only ever writes 0 here (in init and logout); it is public and volatile,
     * so it can be set from outside and read across threads.
     */
    public static volatile long sCurrentUid = 0;
    private final String TAG = "udbAuth-YYAuthSDK";

    /**
     * 使用credit登录
     *
     * @param callback
     */
    @Deprecated
    public void creditLogin(long uid, ICredentialsCallback callback) {
        // Reads the stored record for the uid argument, not for sCurrentUid. A missing record or a
        // record with uid 0 fails with code "-1": to the callback if one is given, otherwise to
        // AuthHandleProxy as onLoginFail with type onCreditLoginFail. When not initialized, it
        // only logs and no callback fires.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        AccountLoginRsp accountLoginRsp = SharedPreferencesHelper.INSTANCE.getCredentials(uid);
        if (accountLoginRsp == null || accountLoginRsp.getUid() == 0) {
            KLog.debug(TAG, "please login first");
            //不允许uid为0，则登录直接返回
            if (callback != null) {
                callback.onFailure(AppInfoUtils.getJson("-1", "please login first"));
            } else {
                AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onCreditLoginFail")
                        , AppInfoUtils.getJson("-1", "please login first"));
            }
            return;
        } else {
            KLog.debug(TAG, "creditLogin uid: " + uid);
            // The elapsed-time start event is sent on the caller's thread before the request is
            // queued, so it always comes before any result.
            AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent,
                    "udbCreditLoginStart");
            //使用缓存中的uid登录换取token
            ThreadPoolMgr.getExecutor().execute(() -> loginWithCredentials(uid, accountLoginRsp, callback));
        }
    }

    /**
     * credit登录
     *
     * @param uid
     * @param rsp
     * @param callback
     */
    private static void loginWithCredentials(long uid, AccountLoginRsp rsp, ICredentialsCallback callback) {
        // Sends the uid as a decimal string plus the stored credit. The callback is passed on
        // unchanged and is null when the one-argument creditLogin overload was used.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("credit", rsp.getCredit());
        HttpManager.INSTANCE.loginCredentials(Constant.getCredentialsUrl(), params, callback);
    }

    /**
     * 第三方登录的实现
     *
     * @param tag
     * @param thirdAppId        第三方appId
     * @param activity
     * @param thirdPartyProduct
     * @param isLogin
     * @throws Exception
     */
    private void launchThirdLogin(final String thirdAppId, Activity activity, ThirdPartyProduct thirdPartyProduct,
                                  boolean isLogin, String tag) throws Exception {
        // Shared by thirdLogin and bindThirdAccount. isLogin picks the server call on success and
        // picks onLoginFail or onBindFail on cancel or failure. Before init it only logs, so the
        // host gets no callback.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        //若使用Facebook，则添加扩展权限 ：public_profile、user_gender
        if (ThirdPartyProduct.FACEBOOK == thirdPartyProduct) {
            FacebookConfig.addExtraPermissions(
                    "public_profile");
            FacebookConfig.addExtraPermissions(
                    "user_gender");
        }
        KLog.debug(TAG, "launchThirdLogin: " + thirdPartyProduct.name() + ",isLogin: " + isLogin);
        // The listener is installed before the flow starts so this launch's result reaches it. It
        // captures thirdAppId, isLogin and tag from this call, and getTag returns that tag, which
        // is null for the overloads that take no tag.
        ThirdParty.setEventListener(new IUDBThirdPartyListener() {

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public void onTPLSuccess(@NonNull ThirdPartyProduct product,
                                     @NonNull ThirdPartyUserInfo userInfo) {
                // Each product case sets tokenType and token. Both start from their initial
                // values, so any case that does not assign them, or whose parse fails, sends those
                // values to the server.
                Map<String, String> params = new HashMap<>();
                String token = "";
                String tokenType = "";

                switch (product) {
                    case GOOGLE:
                        tokenType = "3";
                        try {
                            // GOOGLE takes the id_token field from the ext-info JSON. On a
                            // JSONException it only logs, token keeps its initial value, and the
                            // login request is still sent.
                            token = new JSONObject(userInfo.getExtInfo()).getString("id_token");
                        } catch (JSONException e) {
                            KLog.d(TAG, "get google id_token fail: " + e.getMessage());
                        }
                        break;
                    case FACEBOOK:
                        tokenType = "1";
                        token = userInfo.getToken();
                        break;
                    case TWITTER:
                        tokenType = "1";
                        token = userInfo.getToken();
                        // TWITTER also sends the open id as "openid" and oauth_token_secret from
                        // the ext-info JSON as "tokenSecret". If parsing fails, the secret's
                        // initial value is sent.
                        String uid = userInfo.getOpenId();
                        String tokenSecret = "";
                        try {
                            tokenSecret = new JSONObject(userInfo.getExtInfo()).getString("oauth_token_secret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        params.put("tokenSecret", tokenSecret);
                        params.put("openid", uid);

                        break;
                    case TWITTER_WEB:
                        tokenType = "0";
                        // TWITTER_WEB treats the token as a URL-style string. The map from
                        // spiltUrl supplies oauth_token as the token and oauth_verifier as
                        // "oauthVerifier"; a missing key gives null from Map.get, and that null is
                        // put into params.
                        Map<String, String> maps = AppInfoUtils.spiltUrl(userInfo.getToken());
                        token = maps.get("oauth_token");
                        params.put("oauthVerifier", maps.get("oauth_verifier"));
                        break;
                    case SNAPCHAT:
                        tokenType = "1";
                        token = userInfo.getToken();
                        break;
                    default:
                        // Any other product gets tokenType "1" and leaves token at its initial
                        // value.
                        tokenType = "1";
                        break;
                }
                // These fields are added for every product. region and lang come from Global as
                // set by init, so they are null when the one-argument init was used.
                params.put("channel", product.getKey());
                params.put("thirdAppid", thirdAppId);
                params.put("token", token);
                params.put("tokenType", tokenType);
                params.put("region", Global.getRegion());
                params.put("lang", Global.getLang());
                params.put("tag", getTag());
                //第三方登录成功后，请求udb登录网络接口换取token
                ThreadPoolMgr.getExecutor().execute(() -> {
                    if (isLogin) {
                        //登录换取token
                        HttpManager.INSTANCE.thirdLogin(params);
                    } else {
                        //绑定初始化
                        HttpManager.INSTANCE.bindThirdAccountInit(params);
                    }
                });
            }

            @Override
            public void onCancel(@NonNull ThirdPartyProduct product) {
                // A cancel is reported as onLoginFail or onBindFail with the lowercased product
                // name as channel, type onThirdAuthorizeCancel, a fixed code and JSON code "-4".
                KLog.debug(TAG, "onCancel: " + product.name());
                if (isLogin) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail
                                    .setChannel(product.name().toLowerCase())
                                    .setType("onThirdAuthorizeCancel")
                                    .setCode("100072").setTag(getTag()),
                            AppInfoUtils.getJson("-4", "cancel"));
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindFail
                                    .setChannel(product.name().toLowerCase())
                                    .setType("onThirdAuthorizeCancel")
                                    .setCode("100072").setTag(getTag()),
                            AppInfoUtils.getJson("-4", "cancel"));
                }
            }

            @Override
            public void onTPLFailed(@NonNull ThirdPartyProduct product,
                                    @NonNull ThirdPartyFailResult failResult,
                                    @NonNull Throwable throwable) {
                // On failure, the library's result code is used both as the AuthType code and as
                // the JSON code, next to its description.
                KLog.debug(TAG, "onTPLFailed: thirdPartyProduct: " + product.name() + ", description: " +
                        failResult.getDescription());
                if (isLogin) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setChannel(product.name().toLowerCase())
                                    .setType("onThirdAuthorizeFail").setCode("" + failResult.getResultCode())
                                    .setTag(getTag()),
                            AppInfoUtils.getJson("" + failResult.getResultCode(), failResult.getDescription()));
                } else {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindFail.setChannel(product.name().toLowerCase())
                                    .setType("onThirdAuthorizeFail")
                                    .setCode("" + failResult.getResultCode())
                                    .setTag(getTag()),
                            AppInfoUtils.getJson("" + failResult.getResultCode(), failResult.getDescription()));

                }
            }
        });
        // Starts the flow. For flows that finish through activity results, the listener fires only
        // after the host forwards them with thirdLoginOnActivityResult.
        ThirdParty.thirdParty(activity, thirdPartyProduct);
    }

    private void requestPluginScript() {
        // Fetches a new anti code when none is stored, or when the latest uid has no credentials
        // or invalid ones; otherwise it runs FutureTaskUtils' task at once. The fetch is
        // asynchronous, so init returns before the code is saved.
        KLog.e(TAG, "requestPluginScript");
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.INSTANCE;
        long latestUid = sharedPreferencesHelper.getLatestUid();
        AccountLoginRsp accountLoginRsp = sharedPreferencesHelper.getCredentials(latestUid);
        if (sharedPreferencesHelper.getAntiCode() == null || accountLoginRsp == null || !accountLoginRsp.isValid()) {
            HttpManager.INSTANCE.antiGetSdkCodeReq(Constant.getAntiUrl(), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    KLog.d(TAG, "requestPluginScript-onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    KLog.e(TAG, "requestPluginScript-onResponse:" + response.code());
                    // Parses the whole response body as an AntiGetSdkCodeRsp protobuf. A
                    // non-success status, missing body or empty data is logged and not saved.
                    if (!response.isSuccessful() || response.body() == null) {
                        KLog.d(TAG, "requestPluginScript-onResponse: unexpected response " + response.code());
                        response.close();
                        return;
                    }
                    // The whole body is read into memory and parsed as one message. Malformed data
                    // makes mergeFrom throw IOException out of onResponse, and nothing is saved.
                    CodedInputByteBufferNano cbNano = CodedInputByteBufferNano.newInstance(response.body().bytes());
                    byte[] code = new AntiCodegetverify.AntiGetSdkCodeRsp().mergeFrom(cbNano).data;
                    if (code == null || code.length == 0) {
                        KLog.d(TAG, "requestPluginScript-onResponse: empty code");
                        return;
                    }
                    // The code is saved first and then DeviceUtils.getAntiCodeWithLock(false) is
                    // called, so that call comes after the new code is stored.
                    SharedPreferencesHelper.INSTANCE.saveAntiCode(code);
                    DeviceUtils.getAntiCodeWithLock(false);
                    KLog.e(TAG, "requestPluginScript-code.size: " + (code == null ? 0 : code.length));
                }
            });
        } else {
            KLog.e(TAG, "runFutureTask");
            FutureTaskUtils.getInstance().runFutureTask();
        }

    }

    /**
     * 设置平台信息
     */
    private void setUdbInfo() throws Exception {
        // Collects app and device fields into JSON and hands it to the native AuthCore as bytes in
        // the platform default charset. A false result is only logged, and init catches any
        // exception from here, so neither outcome stops initialization.
        JSONObject udbInfo = new JSONObject();
        udbInfo.put("appid", Global.getAppId());
        udbInfo.put("appkey", "");
        udbInfo.put("appver", AUtils.getAppName(Global.getContext()) + "(" +
                AUtils.getAppVersion(Global.getContext()) + ")");
        udbInfo.put("sdkver", "2.2.84-miaoyan-k16");
        udbInfo.put("deviceid", AUtils.getDeviceId(Global.getContext()));
        udbInfo.put("deviceinfo", AUtils.getDeviceInfo(Global.getContext()));
        udbInfo.put("devicename", AUtils.getDeviceManufacturer() + " " + AUtils.getDeviceModel());
        udbInfo.put("imei", AUtils.getIMEI(Global.getContext()));
        udbInfo.put("mac", AUtils.getMacAddress(Global.getContext()));
        udbInfo.put("platform", "0");
        udbInfo.put("lcid", "2052");
        udbInfo.put("mnc", AUtils.getMNC(Global.getContext()));
        udbInfo.put("mcc", AUtils.getMCC(Global.getContext()));
        udbInfo.put("systemver", AUtils.getOSVersionName());
        boolean isSuccess = AuthCore.setUdbInfo(udbInfo.toString().getBytes());
        if (isSuccess) {
            KLog.info(TAG, "loadlib ok!");
        } else {
            KLog.info(TAG, "loadlib error!");
        }
    }

    /**
     * 添加HydraListener
     *
     * @param iHydraAPLoginCallback
     */
    public void addHydraListener(IHydraAPLoginCallback iHydraAPLoginCallback) {
        // No init check; registration is passed straight to HydraManager.
        HydraManager.INSTANCE.addHydraListener(iHydraAPLoginCallback);
    }

    /**
     * 三方绑定
     *
     * @param activity
     * @param thirdPartyProduct
     */
    public void bindThirdAccount(String thirdAppId, Activity activity, ThirdPartyProduct thirdPartyProduct) {
        try {
            // A bind started without a tag sends a null "tag" param and reports a null tag in
            // failures.
            launchThirdLogin(thirdAppId, activity, thirdPartyProduct, false, null);
        } catch (Exception e) {
            KLog.d(TAG, "bindThirdAccount error: " + e.getMessage());
        }
    }

    /**
     * 使用credit登录
     *
     */
    public void creditLogin(long uid) {
        // With a null callback, creditLogin reports its early failure through AuthHandleProxy.
        creditLogin(uid, null);
    }

    /**
     * 获取DeviceData
     *
     * @return
     */
    public String getDeviceData() {
        // Returns null when not initialized or when the native call gives null. Otherwise the
        // bytes are decoded with the platform default charset.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return null;
        }
        byte[] data = AuthCore.getDeviceData();
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    /**
     * 获取设备ID
     *
     * @return
     */
    public String getDeviceId() {
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return null;
        }
        // This same device id is passed to the native OTP call as xClientIP in getOTP.
        return AUtils.getDeviceId(Global.getContext());
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public String getDeviceInfo() {
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return null;
        }
        return AUtils.getDeviceInfo(Global.getContext());
    }

    /**
     * 获取sdk code
     */
    public void getHdidSdkCodeAndReport(String hdid) {
        // Needs init. The hdid is handed to HttpManager unchanged.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        KLog.debug(TAG, "getHdidSdkCodeAndReport-hdid: " + hdid);
        HttpManager.INSTANCE.getHdidSdkCodeAndReport(hdid);
    }

    /**
     * 获取OTP
     *
     * @return otp
     */
    public byte[] getOTP() {
        // Uses the configured app id both as the app id and as the product id.
        return getOTP(Global.getAppId());
    }

    /**
     * 获取OTP
     *
     * @param appId 产品appid
     * @return otp
     */
    public byte[] getOTP(String appId) {
        // Returns null unless the SDK is initialized, sCurrentUid is nonzero and a record is
        // stored for it. Any Throwable, including one from the native call, is logged and also
        // gives null.
        try {
            byte[] otp = null;
            if (!initOK()) {
                KLog.debug(TAG, "sdk not init");
                return otp;
            }
            if (!isLogin()) {
                KLog.debug(TAG, "please login first");
                return otp;
            }
            AccountLoginRsp accountLoginRsp = SharedPreferencesHelper.INSTANCE.getCredentials(sCurrentUid);
            if (accountLoginRsp == null) {
                KLog.debug(TAG, "login data error");
                return otp;
            }
            String credit = accountLoginRsp.getCredit();
            // The local clock is shifted by the server offset and turned into whole seconds, e.g.
            // 10,500 ms plus an offset of -1,000 ms gives 9,500 ms, which becomes 9.
            long currentTimeMillis = (System.currentTimeMillis() + Constant.serverTimeStampDiff) / 1000;
            long uid = accountLoginRsp.getUid();
            byte[] xCredit = credit.getBytes();
            byte[] xAppID = Global.getAppId().getBytes();
            byte[] xProductId = appId.getBytes();
            KLog.debug(TAG, "getDeviceId: " + AUtils.getDeviceId(Global.getContext()));
            // The argument named xClientIP carries the device id bytes, not an IP address.
            byte[] xClientIP = AUtils.getDeviceId(Global.getContext()).getBytes();
            //随机串，长度为credit长度的1/20
            byte[] xRand = AppInfoUtils.getRandomString(credit.length() / 20).getBytes();
            otp = AuthJNI.getotp(uid, currentTimeMillis, xCredit, xAppID, xProductId, xClientIP, xRand);

            KLog.debug(TAG, "getOtp() for app:" + xAppID + " otp size:" + (otp == null ? 0 : otp.length) +
                    ",uid:" + uid + " ,createTime:" + currentTimeMillis);
            return otp;
        } catch (Throwable throwable) {
            KLog.d(TAG, "getOtp cause exception: " + throwable.getMessage());
        }
        return null;
    }

    /**
     * 获取海外OTP
     *
     * @return
     */
    public byte[] getOverSeaOTP() {
        // Same as getOTP(String), but with a fixed product id string in place of the app id.
        return getOTP("signap");
    }

    /**
     * 获取配置项
     *
     * @return
     */
    public UdbOption getUdbOption() {
        return udbOption;
    }

    /**
     * 返回当前最新的已登录用户的uid
     *
     * @return 允许是0
     */
    public long getUid() {
        // Reads the latest uid from preferences and does not use sCurrentUid. It can return
        // nonzero while isLogin is false, for example right after init has reset sCurrentUid.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return 0;
        }
        KLog.debug(TAG, "getUid");
        return SharedPreferencesHelper.INSTANCE.getLatestUid();
    }

    public String getCredit() {
        // Needs init and a nonzero sCurrentUid. It returns null when that uid has no stored
        // record, and logs only the credit's length.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return null;
        }
        if (!isLogin()) {
            KLog.debug(TAG, "please login first");
            return null;
        }
        String credit = null;
        AccountLoginRsp accountLoginRsp = SharedPreferencesHelper.INSTANCE.getCredentials(sCurrentUid);
        if (accountLoginRsp != null) {
            credit = accountLoginRsp.getCredit();
        }
        KLog.debug(TAG, "getCredit:length: " + (credit == null ? 0 : credit.length()) + ",uid: " + sCurrentUid);
        return credit;
    }

    public String getAccessToken() {
        // Same checks as getCredit; it reads the record's accessToken field and logs only its
        // length.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return null;
        }
        if (!isLogin()) {
            KLog.debug(TAG, "please login first");
            return null;
        }
        String accessToken = null;
        AccountLoginRsp accountLoginRsp = SharedPreferencesHelper.INSTANCE.getCredentials(sCurrentUid);
        if (accountLoginRsp != null) {
            accessToken = accountLoginRsp.accessToken;
        }
        KLog.debug(TAG, "getAccessToken.length: " + (accessToken == null ? 0 : accessToken.length())
                + ",uid: " + sCurrentUid);
        return accessToken;

    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UdbUserInfo getUserInfo() {
        // Same checks as getCredit; it returns null when no record is stored for sCurrentUid.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return null;
        }
        if (!isLogin()) {
            KLog.debug(TAG, "please login first");
            return null;
        }
        KLog.debug(TAG, "getUserInfo");
        AccountLoginRsp accountLoginRsp = SharedPreferencesHelper.INSTANCE.getCredentials(sCurrentUid);
        if (accountLoginRsp == null) {
            return null;
        }
        return accountLoginRsp.getUserInfo();
    }

    /**
     * 初始化方法
     *
     * @param context
     * @param appId
     * @return
     */
    public boolean init(Context context, String appId) {
        // The one-argument param leaves region and lang null, and they are stored in Global that
        // way.
        return init(context, new UdbInitParam(appId));
    }

    /**
     * sdk是否初始化成功
     *
     * @return
     */
    public boolean initOK() {
        return sInitOK;
    }

    /**
     * 是否已登录
     *
     * @return
     */
    public boolean isLogin() {
        // Tests only the in-memory uid, not whether stored credentials exist.
        return sCurrentUid != 0;
    }

    /**
     * 开启测试服务
     *
     * @param isTest
     */
    public void isTest(boolean isTest) {
        // Sets a static flag in Constant with no init check, so it can be called before init.
        Constant.sIsTest = isTest;
        KLog.debug(TAG, "isTest: " + isTest);
    }

    /**
     * 登出
     *
     * @param uid
     */
    public void logout(long uid) {
        // Clears the record for the given uid, syncs an empty cookie map and logs out of Hydra. It
        // then sets sCurrentUid to 0 even when the uid argument is not the current one.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        //清除缓存
        SharedPreferencesHelper.INSTANCE.clearCredentials(uid);
        SharedPreferencesHelper.INSTANCE.syncCookie(Global.getContext(), Constant.getEmptyMap());
        Hydra.logout();
        sCurrentUid = 0;
        KLog.debug(TAG, "logout uid: " + uid);
    }

    /**
     * 二维码登录 取消
     *
     * @param qrCode
     * @param uid
     */
    public void qrLoginCancel(String qrCode, String uid) {
        // The QR methods make no init or login check and pass their arguments straight to
        // HttpManager.
        HttpManager.INSTANCE.qrLoginCancel(qrCode, uid);
    }

    /**
     * 二维码登录  确认
     *
     * @param qrCode
     * @param uid
     */
    public void qrLoginConfirm(String qrCode, String uid) {
        HttpManager.INSTANCE.qrLoginConfirm(qrCode, uid);
    }

    /**
     * 二维码登录  设置无效credit
     *
     * @param qrCode
     * @param uid
     * @param credit
     */
    public void qrLoginInvalidCredit(String qrCode, String uid, String credit) {
        HttpManager.INSTANCE.qrLoginInvalidCredit(qrCode, uid, credit);
    }

    /**
     * 二维码登录 扫码
     *
     * @param qrCode
     * @param uid
     */
    public void qrLoginScan(String qrCode, String uid) {
        HttpManager.INSTANCE.qrLoginScan(qrCode, uid, null);
    }

    /**
     * 设置AuthCallback
     *
     * @param callback
     */
    public void registerAuthCallback(IAuthCallback callback) {
        // Sets the callback that AuthHandleProxy results are delivered to; no init check.
        AuthHandleProxy.Instance.setAuthCallback(callback);
    }

    /**
     * 删除取消的HydraListener
     *
     * @param iHydraAPLoginCallback
     */
    public void removeHydraListener(IHydraAPLoginCallback iHydraAPLoginCallback) {
        HydraManager.INSTANCE.removeHydraListener(iHydraAPLoginCallback);
    }

    /**
     * 设置宿主的ok client
     *
     * @param okHttpClient
     */
    public void setOKHttpClient(OkHttpClient okHttpClient) {
        // Writes HttpManager's static client field with no init check, so a host can set it before
        // init.
        HttpManager.okHttpClient = okHttpClient;
        KLog.debug(TAG, "setOKHttpClient: " + okHttpClient);
    }

    /**
     * 设置Cookie域名
     */
    public void setURL(String url) {
        // Writes a static Constant field with no init check.
        Constant.CookieDoMain = url;
        KLog.debug(TAG, "setURL: " + url);
    }

    public void showWebBackButton(boolean isShow) {
        // Writes only Constant's flag. UdbOption.showWebBackButton() keeps its own field, which
        // only UdbOption.setShowWebBackButton updates.
        Constant.sShowWebBackButton = isShow;
    }

    /**
     * 开启登录的网页  （根据传入的url 开启登录对应的界面）
     *
     * @param context
     * @param baseUrl
     */
    public void startBaseWebActivity(Context context, String baseUrl) {
        // Needs init. FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context
        // such as the application context, which Android otherwise refuses. The URL goes to
        // AuthWebActivity as the "web_base_url" extra.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        Intent intent = new Intent(context, AuthWebActivity.class);
        intent.putExtra("web_base_url", baseUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startBindPhoneWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getBindPhoneUrl());
    }

    /**
     * 开启特定URL的网页
     *
     * @param context
     * @param extraId
     */
    public void startCustomUrlWebActivity(Context context, int extraId) {
        // The start event is sent before startBaseWebActivity checks init, so it fires even when
        // the page then does not open.
        AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent,
                "openH5PageStart");
        startBaseWebActivity(context, Constant.getCustomUrl(extraId));
    }

    /**
     * 忘记密码的网页
     * @param context
     */
    public void startForgetPasswordWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getForgetPasswordUrl());
    }

    /**
     * 一键登录，已废弃
     *
     * @param context
     */
    @Deprecated
    public void startOneKeyLogin(Context context) {
    }

    /**
     * 开启密码登录网页
     *
     * @param context
     */
    public void startPasswordLoginWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getPasswordLoginUrl());
    }

    /**
     * 开启注册网页
     *
     * @param context
     */
    public void startRegisterWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getRegisterUrl());
    }

    /**
     * 开启测试网页
     *
     * @param context
     */
    public void startTestUrlWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getTestUrl());
    }

    /**
     * 进入第三方账号绑定界面
     *
     * @param context
     */
    public void startThirdLoginBindWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getThirdLoginBindUrl());
    }

    /**
     * 进入验证码登录界面
     *
     * @param context
     */
    public void startVerificationLoginWebActivity(Context context) {
        startBaseWebActivity(context, Constant.getVerificationLoginUrl());
    }

    /**
     * 开启登录的webview
     *
     * @param context
     * @param callback
     */
    @Deprecated
    public void startWebActivity(Context context, IWebLoginCallback callback) {
        // Builds the same intent as startBaseWebActivity would for the verification-login URL,
        // with its own init check and log line.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        KLog.debug(TAG, "startWebActivity");
        Intent intent = new Intent(context, AuthWebActivity.class);
        intent.putExtra("web_base_url", Constant.getVerificationLoginUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 第三方登陆
     *
     * @param activity
     * @param thirdPartyProduct
     */
    public void thirdLogin(String thirdAppId, Activity activity, ThirdPartyProduct thirdPartyProduct) {
        // A login started without a tag sends a null "tag" param and reports a null tag in
        // failures.
        try {
            launchThirdLogin(thirdAppId, activity, thirdPartyProduct, true, null);
        } catch (Exception e) {
            KLog.d(TAG, "launchThirdLogin error: " + e.getMessage());
        }
    }

    public void thirdLoginOnActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.debug(TAG, "thirdLoginOnActivityResult");
        // The host must forward its activity results here so ThirdParty can finish flows that
        // return through onActivityResult.
        ThirdParty.onActivityResult(requestCode, resultCode, data);
    }

    public void thirdLoginOnDestroy() {
        KLog.debug(TAG, "thirdLoginOnDestroy");
        // Passed straight to ThirdParty.onDestroy; no init check.
        ThirdParty.onDestroy();
    }

    /**
     * 删除AuthCallback
     */
    public void unRegisterAuthCallback() {
        // After this, AuthHandleProxy no longer holds the callback set by registerAuthCallback.
        AuthHandleProxy.Instance.clearAuthCallback();
    }

    /**
     * 开启使用Webview缓存 ，false：不使用。true：使用。
     */
    public void useWebviewCache(boolean isCache) {
        // Needs init, so the choice is dropped with only a log line when called too early.
        if (!initOK()) {
            KLog.debug(TAG, "sdk not init");
            return;
        }
        SharedPreferencesHelper.INSTANCE.saveUseWebviewCache(isCache);
    }

    /**
     * 初始化方法
     *
     * @param context
     * @param param
     * @return
     */
    public boolean init(Context context, UdbInitParam param) {
        // Once init has succeeded, later calls return true at once and ignore the new context and
        // param.
        if (initOK()) {
            return true;
        }
        // The application context is stored, not the passed one, so an Activity passed here is not
        // held.
        Global.setContext(context.getApplicationContext());
        // Global is filled first because the steps that follow, and the third-party params, read
        // the app id, region and language from it.
        Global.setAppId(param.appId);
        Global.setRegion(param.region);
        Global.setLang(param.lang);
        DomainUtils.updateServerHost(context);
        // Runs a command from Constant and keeps its output in a static Constant field.
        Constant.CMD_GET_IP_RESULT = AppInfoUtils.execCmd(Constant.CMD_GET_LOCALDNS_IP);

        // Both calls start network work before sInitOK becomes true, so they do not depend on the
        // checks in the public methods.
        requestPluginScript();
        heartbeat();
        // Reads the option field directly; setting setEnableDownLoadH5Zip after init does not
        // trigger or skip this load.
        if (getUdbOption().enableDownLoadH5Zip) {
            H5UpdateManager.INSTANCE.loadLoginLastInfo();
        }
        // Registered at most once, because a later init returns early; the cast is guarded by the
        // instanceof check.
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new
                    ActivityLifecycleCallbacksImpl());
        }
        try {
            // Errors from building or passing the device info are only printed, and init still
            // reports success.
            setUdbInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HydraManager.INSTANCE.initHydraDelegate();

        // sInitOK is set last, so the guarded public methods refuse work until every setup step
        // above has run. sCurrentUid is reset so isLogin is false until something sets a uid.
        sInitOK = true;
        sCurrentUid = 0;
        KLog.debug(TAG, "init success with param: " + param.toString());
        KLog.debug(TAG, "udb version: 2.2.84-miaoyan-k16");
        return sInitOK;
    }

    /**
     * 三方绑定 - 带tag
     *
     * @param activity
     * @param thirdPartyProduct
     */
    public void bindThirdAccount(String thirdAppId, Activity activity, ThirdPartyProduct thirdPartyProduct,
                                 String tag) {
        // Same as the tagless bind, but the tag goes into the params and into failure reports; the
        // log line only runs if launching throws nothing.
        try {
            launchThirdLogin(thirdAppId, activity, thirdPartyProduct, false, tag);
            KLog.e(TAG, "bindThirdAccount-tag: " + tag);
        } catch (Exception e) {
            KLog.d(TAG, "bindThirdAccount error: " + e.getMessage());
        }
    }

    /**
     * 第三方登陆 - 带tag
     *
     * @param activity
     * @param thirdPartyProduct
     */
    public void thirdLogin(String thirdAppId, Activity activity, ThirdPartyProduct thirdPartyProduct, String tag) {
        try {
            // Same as the tagless login, but the tag goes into the params and into failure
            // reports, and is logged after the launch.
            launchThirdLogin(thirdAppId, activity, thirdPartyProduct, true, tag);
            KLog.e(TAG, "thirdLogin-tag: " + tag);
        } catch (Exception e) {
            KLog.d(TAG, "launchThirdLogin error: " + e.getMessage());
        }
    }

    public static class UdbOption {
        /**
         * Defaults: no cancel callback, double-click exit on, back button hidden, no icon, H5 zip
         * download on, HK area off.
         */
        private boolean enableCancelCallback = false;
        private boolean enableDoubleClickExit = true;
        private boolean showWebBackButton = false;
        private int webBackButtonId = 0;
        private boolean enableDownLoadH5Zip = true;
        private boolean isHkArea = false;

        public boolean enableCancelCallback() {
            return enableCancelCallback;
        }

        public boolean enableDoubleClickExit() {
            return enableDoubleClickExit;
        }

        public boolean enableDownLoadH5Zip() {
            return enableDownLoadH5Zip;
        }

        public int getWebBackButtonId() {
            return webBackButtonId;
        }

        public boolean isHkArea() {
            return isHkArea;
        }

        /**
         * Each setter returns this so options can be chained on the object from getUdbOption.
         */
        public UdbOption setEnableCancelCallback(boolean enableCancelCallback) {
            this.enableCancelCallback = enableCancelCallback;
            return this;
        }

        public UdbOption setEnableDoubleClickExit(boolean enableDoubleClickExit) {
            this.enableDoubleClickExit = enableDoubleClickExit;
            return this;
        }

        public UdbOption setEnableDownLoadH5Zip(boolean enableDownLoadH5Zip) {
            this.enableDownLoadH5Zip = enableDownLoadH5Zip;
            return this;
        }

        public UdbOption setHkArea(boolean hkArea) {
            isHkArea = hkArea;
            return this;
        }

        public UdbOption setShowWebBackButton(boolean showWebBackButton) {
            this.showWebBackButton = showWebBackButton;
            // Also writes Constant's static flag, which is what YYAuthSDK.showWebBackButton
            // changes.
            Constant.sShowWebBackButton = showWebBackButton;
            return this;
        }

        public UdbOption setWebBackButtonId(@DrawableRes int webBackButtonId) {
            this.webBackButtonId = webBackButtonId;
            return this;
        }

        public boolean showWebBackButton() {
            return showWebBackButton;
        }
    }

    public static class UdbInitParam {
        /**
         * Public mutable fields; region and lang stay null unless the three-argument constructor
         * is used.
         */
        public String appId, region, lang;

        public UdbInitParam(String appId) {
            this.appId = appId;
        }

        public UdbInitParam(String appId, String region, String lang) {
            this.appId = appId;
            this.region = region;
            this.lang = lang;
        }

        @Override
        public String toString() {
            // Lists all three fields, null ones included; init logs it on success.
            return "UdbInitParam{" +
                    "appId='" + appId + '\'' +
                    ", region='" + region + '\'' +
                    ", lang='" + lang + '\'' +
                    '}';
        }
    }

    public void heartbeat() {
        // Called by init; it has no init check of its own, so the host can also call it directly
        // at any time.
        HttpManager.INSTANCE.heartBeat(Constant.getHeartbeatUrl());
    }

}
