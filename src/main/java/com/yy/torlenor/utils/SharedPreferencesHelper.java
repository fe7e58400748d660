/*
 * Persists login state for the auth SDK in one private SharedPreferences file, reached through the
 * single enum constant INSTANCE. Every public accessor opens the file from Global.getContext() on
 * first use, so no separate init call is needed. Each account's login response is stored as JSON
 * under its uid written as a decimal string, next to fixed keys for the anti-code, the last-used
 * uid, the WebView-cache flag, the login config and the last-login info. The credential save paths
 * also record the latest uid and set YYAuthSDK.sCurrentUid. Some of them also refresh the server
 * clock offset in Constant and rewrite WebView cookies through syncCookie.
 */
package com.yy.torlenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.entity.AccountLoginRsp;
import com.yy.torlenor.entity.CreditLoginRsp;
import com.yy.torlenor.entity.LoginConfigInfo;
import com.yy.torlenor.entity.LoginLastInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public enum SharedPreferencesHelper {

    /**
     * Enum singleton: all callers share this one instance and its lazily created sp field.
     */
    INSTANCE;

    private String TAG = "udbAuth-SP";
    private String fileName = "yyAuthLogin";
    /**
     * Stays null until the first accessor runs initCreate.
     */
    private SharedPreferences sp;
    private static String AntiCode_KEY = "antiCode";
    private static String Credentials_KEY = "credentials";
    private static String CurrentUid_KEY = "currentUid";
    private static String UseWebviewCache = "useWebviewCache";
    private static String LoginConfigKey = "LoginConfigKey";
    private static String LoginLastInfoKey = "LoginLastInfoKey";

    /**
     * Opens the file in MODE_PRIVATE; a null context fails at once with NullPointerException
     * rather than leaving sp null.
     */
    private void initCreate(Context context) {
        if(context == null) {
            throw new NullPointerException("SharedPreferencesHelper.initCreate context is null!");
        }
        sp =  context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the stored response for this uid (key e.g. "12345"); the latest-uid entry and
     * the cookies are left as they are.
     */
    public void clearCredentials(long userId) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        sp.edit().remove(userId + "").apply();
    }

    /**
     * 存储antiCode
     */
    public void saveAntiCode(byte[] antiCode) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        // NO_WRAP keeps the encoded bytes on one line; getAntiCode decodes with the same flag.
        String codeStr = Base64.encodeToString(antiCode, Base64.NO_WRAP);
        sp.edit().putString(AntiCode_KEY, codeStr).apply();
    }

    public byte[] getAntiCode() {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        String codeStr = sp.getString(AntiCode_KEY, null);
        // A missing or empty entry yields null rather than an empty array.
        if (TextUtils.isEmpty(codeStr)) {
            return null;
        }
        return Base64.decode(codeStr, Base64.NO_WRAP);
    }

    public AccountLoginRsp getCredentials(long userId) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        // Credential entries are keyed by the uid's decimal text, the same form written by
        // saveCredentials and updateUserInfo.
        String accountLoginRspStr = sp.getString(userId + "", null);
        if (TextUtils.isEmpty(accountLoginRspStr)) {
            return null;
        }

        Gson gson = new Gson();
        // Unlike getLoginConfig, this parse has no try block, so a Gson parse exception on a
        // malformed entry reaches the caller.
        return gson.fromJson(accountLoginRspStr, AccountLoginRsp.class);
    }

    /**
     * 存储登陆成功后的 credentials
     *
     * @param accountRspString credentials
     */
    public void saveCredentials(String accountRspString) {
        // Same as the two-argument form, with the server timestamp applied.
        saveCredentials(accountRspString, true);
    }

    /**
     * 存储登录成功后的 credentials，并同步 cookie
     *
     * @param accountRspString AccountLoginRsp 的 json 字符串
     * @param needServerTs 是否需要使用服务器时间戳
     */
    public void saveCredentials(String accountRspString, boolean needServerTs) {
        Gson gson = new Gson();
        AccountLoginRsp rsp = null;
        try {
            rsp = gson.fromJson(accountRspString, AccountLoginRsp.class);
        } catch (Exception e) {
            KLog.e(TAG,"saveCredentials error: "+e.getMessage());
        }
        // Unparsable or invalid responses are dropped before anything is written, so the stored
        // state and the cookies stay untouched.
        if (rsp == null || !rsp.isValid()) {
            return;
        }
        long userId = rsp.getUid();
        if (sp == null) {
            initCreate(Global.getContext());
        }
        // The caller's string is stored as given, not re-serialized, so getCredentials later
        // parses exactly the text that was passed in.
        sp.edit().putString(userId + "", accountRspString).apply();
        saveLatestUid(userId);
        YYAuthSDK.sCurrentUid = userId;
        if (needServerTs && rsp.timestamp > 0) {
            // The offset is server time minus local time: a timestamp of 1,000,500 read when
            // currentTimeMillis is 1,000,000 stores 500. A zero or negative timestamp keeps the
            // previous offset.
            Constant.serverTimeStampDiff = rsp.timestamp - System.currentTimeMillis();
        }
        KLog.e(TAG,"saveCredentials-serverTimeStampDiff: "+ Constant.serverTimeStampDiff);
        // Only the credit is pushed, as the osudb_c cookie; syncCookie clears all existing WebView
        // cookies first.
        HashMap<String,String> cookies = new HashMap<>();
        cookies.put("osudb_c",rsp.getCredit());
        syncCookie(Global.getContext(), cookies);
    }

    /**
     * Merges a credit-refresh response into the record already stored for its uid. Returns true
     * only when both the response and that stored record are valid; otherwise nothing is written.
     */
    public boolean updateUserInfo(String responseFromUpdate) {
        if (TextUtils.isEmpty(responseFromUpdate)) {
            return false;
        }
        Gson gson = new Gson();
        CreditLoginRsp creditLoginRsp = gson.fromJson(responseFromUpdate, CreditLoginRsp.class);
        if (creditLoginRsp == null || !creditLoginRsp.isValid()) {
            return false;
        }
        long uid = creditLoginRsp.getUid();
        String credit = creditLoginRsp.getUpdateCredit();
        String accessToken = creditLoginRsp.getUpdateAccessToken();

        String ustate = creditLoginRsp.getUpdateUstate();
        String region = creditLoginRsp.getUpdateRegion();
        String nickName = creditLoginRsp.getUpdateNickName();
        String sex = creditLoginRsp.getUpdateSex();
        String caibPhone = creditLoginRsp.getUpdateOsudbUnum();

        AccountLoginRsp accountLoginRsp = getCredentials(uid);
        if (accountLoginRsp == null || !accountLoginRsp.isValid()) {
            return false;
        }
        // Credit, access token and the five profile fields are replaced; all other fields of the
        // stored record keep their values.
        accountLoginRsp.credit = credit;
        accountLoginRsp.accessToken = accessToken;

        accountLoginRsp.setUstate(ustate);
        accountLoginRsp.setRegion(region);
        accountLoginRsp.setNickName(nickName);
        accountLoginRsp.setSex(sex);
        accountLoginRsp.setOsudbUnum(caibPhone);
        if (sp == null) {
            initCreate(Global.getContext());
        }
        // Re-serialized with Gson here, unlike saveCredentials, which stores the raw input.
        sp.edit().putString(uid + "", gson.toJson(accountLoginRsp)).apply();
        saveLatestUid(uid);
        YYAuthSDK.sCurrentUid = uid;
        // There is no needServerTs switch here: any positive update timestamp resets the offset.
        if (creditLoginRsp.getUpdateTimestamp() > 0) {
            Constant.serverTimeStampDiff = creditLoginRsp.getUpdateTimestamp() - System.currentTimeMillis();
        }
        KLog.e(TAG,"updateUserInfo-serverTimeStampDiff: "+ Constant.serverTimeStampDiff);
        // The response's cookie map may carry osudb_cookiesexp, which syncCookie turns into an
        // expiry instead of a cookie.
        syncCookie(Global.getContext(), creditLoginRsp.getCK());
        return true;
    }

    /**
     * 获取最近使用过的userId
     * @return userId
     */
    public long getLatestUid() {
        if (sp == null) {
            initCreate(Global.getContext());
        }

        // 0 means no uid has been saved yet.
        return sp.getLong(CurrentUid_KEY, 0);
    }

    /**
     * 存储最近一次使用过的userId
     * @param latestUid userId
     */
    public void saveLatestUid(long latestUid) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        sp.edit().putLong(CurrentUid_KEY, latestUid).apply();
    }

    /**
     * Recovers stored accounts by treating each key that parses as a positive long as a uid. Fixed
     * keys such as antiCode fail to parse and stay 0, so they are skipped.
     */
    public List<Long> getUsersUidList(){
        List<Long> uidList = new ArrayList<>();
        if (sp == null) {
            initCreate(Global.getContext());
        }
        Map<String, ?> map = sp.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            long id = 0;
            try {
                id = Long.parseLong(key);
            } catch (Exception e) {
            }
            if (id > 0) {
                uidList.add(id);
            }
        }
        return uidList;
    }

    /**
     * Expects JSON with the string fields uid, credit and thirdData, where thirdData itself holds
     * the text of a JSON object. A missing required field throws JSONException, which is logged,
     * and nothing is stored.
     */
    public void saveThirdLoginBindPhoneCredentials(String thirdLoginBindPhoneCredentials) {
        try {
            JSONObject loginSrcJsObj = new JSONObject(thirdLoginBindPhoneCredentials);
            String passOrUid = loginSrcJsObj.getString("uid");
            String credit = loginSrcJsObj.getString("credit");
            String thirdData = loginSrcJsObj.getString("thirdData");
            JSONObject thirdDataJsObj = new JSONObject(thirdData);

            String osudb_ustate = "";
            String osudb_region = "";
            String osudb_avatar = "";
            String osudb_nickname = "";
            String osudb_sex = "";
            String osudb_unum = "";
            // Optional profile fields default to empty strings. If one read fails, the fields read
            // before it keep their values and the rest stay empty.
            try {
                if (thirdDataJsObj.has("osudb_ustate")) {
                    osudb_ustate = thirdDataJsObj.getString("osudb_ustate");
                }
                if (thirdDataJsObj.has("osudb_region")) {
                    osudb_region = thirdDataJsObj.getString("osudb_region");
                }
                if (thirdDataJsObj.has("osudb_avatar")) {
                    osudb_avatar = thirdDataJsObj.getString("osudb_avatar");
                }
                if (thirdDataJsObj.has("osudb_nickname")) {
                    osudb_nickname = thirdDataJsObj.getString("osudb_nickname");
                }
                if (thirdDataJsObj.has("osudb_sex")) {
                    osudb_sex = thirdDataJsObj.getString("osudb_sex");
                }
                if (thirdDataJsObj.has("osudb_unum")) {
                    osudb_unum = thirdDataJsObj.getString("osudb_unum");
                }

            } catch (JSONException e) {
                KLog.d(TAG, "parse osudb_data error:  " + e.getMessage());
            }
            AccountLoginRsp accountLoginRsp = new AccountLoginRsp();
            // Builds a success response with code "0", so the stored record has the same shape as
            // one saved by saveCredentials.
            accountLoginRsp.code = "0";
            accountLoginRsp.credit = credit;
            accountLoginRsp.headPhoto = osudb_avatar;
            accountLoginRsp.thirdData = thirdData;
            AccountLoginRsp.ExtUIMsgBean extUIMsgBean = new AccountLoginRsp.ExtUIMsgBean();
            extUIMsgBean.uid = passOrUid;
            accountLoginRsp.extUIMsg = extUIMsgBean;
            accountLoginRsp.setUstate(osudb_ustate);
            accountLoginRsp.setRegion(osudb_region);
            accountLoginRsp.setNickName(osudb_nickname);
            accountLoginRsp.setSex(osudb_sex);
            accountLoginRsp.setOsudbUnum(osudb_unum);

            if (sp == null) {
                initCreate(Global.getContext());
            }
            // The key is the uid text exactly as received, while the latest uid comes from
            // getUid() of the built record. This path does no cookie sync and no clock-offset
            // update.
            sp.edit().putString(passOrUid, new Gson().toJson(accountLoginRsp)).apply();
            long uid = accountLoginRsp.getUid();
            saveLatestUid(uid);
            YYAuthSDK.sCurrentUid = uid;
        } catch (JSONException e) {
            KLog.d(TAG, "saveThirdLoginBindPhoneCredentials error:  " + e.getMessage());
        }
    }

    /**
     * Handles a third-party login result of the form {rescode, data:{osudb_uid, osudb_c, ...}};
     * any rescode other than "0" returns without storing anything.
     */
    public void saveThirdLoginCredentials(String platform,String thirdLoginCredentials){
        try{
            JSONObject loginSrcJsObj = new JSONObject(thirdLoginCredentials);
            String rescode = loginSrcJsObj.getString("rescode");
            if(!TextUtils.equals("0",rescode)){
                return;
            }
            JSONObject likeLoginSrcJsObj = loginSrcJsObj.getJSONObject("data");
            String passOrUid = likeLoginSrcJsObj.getString("osudb_uid");
            String credit = likeLoginSrcJsObj.getString("osudb_c");
            String thirdData ;

            String osudb_ustate = "";
            String osudb_region = "";
            String osudb_avatar = "";
            String osudb_nickname = "";
            String osudb_sex = "";
            String osudb_unum = "";
            String osudb_third = "";
            try {
                if (likeLoginSrcJsObj.has("osudb_third")) {
                    osudb_third = likeLoginSrcJsObj.getString("osudb_third");
                }
                if (likeLoginSrcJsObj.has("osudb_avatar")) {
                    osudb_avatar = likeLoginSrcJsObj.getString("osudb_avatar");
                }
                if (likeLoginSrcJsObj.has("osudb_nickname")) {
                    osudb_nickname = likeLoginSrcJsObj.getString("osudb_nickname");
                }
                if (likeLoginSrcJsObj.has("osudb_ustate")) {
                    osudb_ustate = likeLoginSrcJsObj.getString("osudb_ustate");
                }
                if (likeLoginSrcJsObj.has("osudb_region")) {
                    osudb_region = likeLoginSrcJsObj.getString("osudb_region");
                }
                if (likeLoginSrcJsObj.has("osudb_sex")) {
                    osudb_sex = likeLoginSrcJsObj.getString("osudb_sex");
                }
                if (likeLoginSrcJsObj.has("osudb_unum")) {
                    osudb_unum = likeLoginSrcJsObj.getString("osudb_unum");
                }
            } catch (JSONException e) {
                KLog.d(TAG, "parse osudb_data error:  " + e.getMessage());
            }
            // Rebuilds thirdData with the platform under channel plus the optional fields.
            // osudb_unum is not included here; it is stored only through setOsudbUnum.
            JSONObject likeThirdDataJsObj = new JSONObject();
            likeThirdDataJsObj.put("channel",platform);
            likeThirdDataJsObj.put("osudb_third",osudb_third);
            likeThirdDataJsObj.put("osudb_avatar",osudb_avatar);
            likeThirdDataJsObj.put("osudb_nickname",osudb_nickname);
            likeThirdDataJsObj.put("osudb_ustate",osudb_ustate);
            likeThirdDataJsObj.put("osudb_region",osudb_region);
            likeThirdDataJsObj.put("osudb_sex",osudb_sex);
            thirdData = likeThirdDataJsObj.toString();

            AccountLoginRsp accountLoginRsp = new AccountLoginRsp();
            accountLoginRsp.code = rescode;
            accountLoginRsp.credit = credit;
            accountLoginRsp.headPhoto = osudb_avatar;
            accountLoginRsp.thirdData = thirdData;
            AccountLoginRsp.ExtUIMsgBean extUIMsgBean = new AccountLoginRsp.ExtUIMsgBean();
            extUIMsgBean.uid = passOrUid;
            accountLoginRsp.extUIMsg = extUIMsgBean;

            accountLoginRsp.setUstate(osudb_ustate);
            accountLoginRsp.setRegion(osudb_region);
            accountLoginRsp.setNickName(osudb_nickname);
            accountLoginRsp.setSex(osudb_sex);
            accountLoginRsp.setOsudbUnum(osudb_unum);

            if (sp == null) {
                initCreate(Global.getContext());
            }
            // Stored under the raw osudb_uid text, like the bind-phone path, and also without a
            // cookie sync.
            sp.edit().putString(passOrUid, new Gson().toJson(accountLoginRsp)).apply();
            long uid = accountLoginRsp.getUid();
            saveLatestUid(uid);
            YYAuthSDK.sCurrentUid = uid;
        }catch(JSONException e){
            KLog.d(TAG, "saveThirdLoginBindPhoneCredentials error:  " + e.getMessage());
        }
    }


    /**
     * 是否使用webview缓存
     */
    public boolean isUseWebviewCache() {
        if (sp == null) {
            initCreate(Global.getContext());
        }

        // Defaults to true when the flag was never saved.
        return sp.getBoolean(UseWebviewCache, true);
    }

    /**
     * 设置是否使用webview缓存
     * @param useWebviewCache boolean
     */
    public void saveUseWebviewCache(boolean useWebviewCache) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        sp.edit().putBoolean(UseWebviewCache, useWebviewCache).apply();
    }

    /**
     * Returns null both when nothing is saved and, after logging, when the saved text fails to
     * parse.
     */
    public LoginConfigInfo getLoginConfig() {
        if (sp == null) {
            initCreate(Global.getContext());
        }

        String configStr = sp.getString(LoginConfigKey, null);
        if(TextUtils.isEmpty(configStr)){
            return null;
        }

        Gson gson = new Gson();
        LoginConfigInfo loginConfigInfo = null;
        try{
            loginConfigInfo = gson.fromJson(configStr, LoginConfigInfo.class);
        }catch(Exception e){
            KLog.e(TAG,"getLoginConfig error: "+e.getMessage());
        }
        return loginConfigInfo;
    }

    public void saveLoginConfig(String loginConfig) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        // The string is stored without validation; a bad value only shows up later as null from
        // getLoginConfig.
        sp.edit().putString(LoginConfigKey, loginConfig).apply();
    }

    /**
     * Same null rules as getLoginConfig: missing, empty or unparsable text gives null.
     */
    public LoginLastInfo getLoginLastInfo() {
        if (sp == null) {
            initCreate(Global.getContext());
        }

        String lastInfoStr = sp.getString(LoginLastInfoKey, null);
        if(TextUtils.isEmpty(lastInfoStr)){
            return null;
        }

        Gson gson = new Gson();
        LoginLastInfo loginLastInfo = null;
        try{
            loginLastInfo = gson.fromJson(lastInfoStr, LoginLastInfo.class);
        }catch(Exception e){
            KLog.e(TAG,"getLoginLastInfo error: "+e.getMessage());
        }
        return loginLastInfo;
    }

    public void saveLoginLastInfo(String lastInfo) {
        if (sp == null) {
            initCreate(Global.getContext());
        }
        sp.edit().putString(LoginLastInfoKey, lastInfo).apply();
    }

    /**
     * Replaces the WebView cookie store with the given name-value pairs on Constant.CookieDoMain;
     * a null map returns before anything is cleared.
     */
    public void syncCookie(Context context, Map<String,String> cks) {

        if (cks == null) {
            return;
        }
        try {
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Wipes every existing cookie, not just this domain's, before the new ones are set.
            cookieManager.removeAllCookie();
            String cookieExp = null;
            if(cks.containsKey("osudb_cookiesexp")){
                try {
                    // Removed from the caller's own map so the expiry value is not written as a
                    // cookie itself. If it cannot be parsed, cookieExp stays null and the cookies
                    // are set without an expires attribute.
                    String exp = cks.remove("osudb_cookiesexp");
                    cookieExp = TimeUtils.longToGmt(Long.parseLong(exp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (String key : cks.keySet()) {
                if(!TextUtils.isEmpty(cookieExp)){
                    // Each pair becomes a string like "osudb_c=<credit>;expires=<gmt>", and every
                    // pair shares the same expiry.
                    cookieManager.setCookie(Constant.CookieDoMain,key + "=" + cks.get(key) + ";expires="+cookieExp);
                }else{
                    cookieManager.setCookie(Constant.CookieDoMain, key + "=" + cks.get(key));
                }
            }
            // Pushes the new cookies to persistent storage now instead of waiting for the
            // manager's own sync.
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
