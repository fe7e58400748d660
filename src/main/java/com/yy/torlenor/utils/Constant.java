/*
 * Holds the login SDK's endpoint addresses, Intent extra keys, error codes and a few shared
 * runtime flags, and builds environment-specific URLs on demand. Most getters read the volatile
 * sIsTest flag on every call and pick a test host or the production host, so changing the flag
 * affects the next call. The page URLs that carry user context read app id, language, region, uid,
 * credential and device id at call time from Global and YYAuthSDK. sAntiRes is a shared cache
 * written by DeviceUtils. getCustomUrl uses a downloaded offline page package instead of bundled
 * assets when the saved package path exists on disk.
 */
package com.yy.torlenor.utils;

import android.text.TextUtils;

import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.entity.LoginLastInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 常量控制类
 */
public class Constant {

    /**
     * Fixed addresses resolved when the class loads; the get...Url methods below rebuild similar
     * addresses from the host fields and sIsTest on each call instead.
     */
    public static final String AntiUrl = "https://risk-proxy.example";
    public static final String ThirdLoginUrl = "https://login.example/thirdlgn/open/login.do";
    public static final String BindThirdAccountUrl = "https://login.example/thirdlgn/ebind/bind.do";
    public static final String BindThirdAccountSendSmsUrl = "https://login.example/thirdlgn/ebind/sendsms.do";
    public static final String BindThirdAccountInitUrl = "https://login.example/thirdlgn/ebind/index.do";
    public static final String REQUEST_FAIL = "100070"; //表示网络不通或者服务端异常
    public static final String RESPONSE_PARSE_FAIL = "100071"; //表示返回结果解析失败
    public static final String CANCEL = "100072";  //表示主动取消请求

    /**
     * Keys for Intent extras; the sending code and the receiving screen must use the same constant
     * for a value to be found.
     */
    public static final String INTENT_CHANNEL = "channel";
    public static final String INTENT_NEW_H5PAGE = "newH5Page";
    public static final String INTENT_NEED_TITLE = "needTitle";
    public static final String INTENT_WEB_BASE_URL = "web_base_url";

    /**
     * Format templates whose %s slots are filled by position; the getters below build the same
     * kinds of address by string concatenation instead.
     */
    private static final String REGISTER_URL = "https://test-register.example/reg/register/regindex.do?appid=%s&callback=js&lang=%s&regtype=1&extJson=%s"; //注册帐号的跳转地址

    private static final String VERIFY_LOGIN_URL = "https://test-resource.example/oslgn/fe/app/index.html#/mobile?appid=%s&callback=js&lang=%s&cssid=1064534720&region=%s&ticketType=1&type=all&mobile=&dfType=mobile"; //验证码登录跳转地址

    private static final String PASSWORD_LOGIN_URL = "https://test-resource.example/oslgn/fe/app/index.html#/?appid=%s&callback=js&lang=%s&cssid=1064534720&region=%s&ticketType=1&type=all&dfType=acct"; //账号密码登录跳转地址

    private static final String FORGET_PASSWORD_URL = "https://security.example/aq/pwd/change/index.do?appid=%s&callback=js&lang=%s&regtype=2&region=%s&uid=%s&credit=%s&deviceid=%s";  //找回密码跳转地址

    private static final String BIND_PHONE_URL = "https://security.example/aq/mobile/bind/index.do?appid=%s&callback=js&lang=%s&regtype=2&region=%s&uid=%s&credit=%s&deviceid=%s"; //绑定手机号跳转地址

    private static final String THIRD_LOGIN_BIND_URL = "https://login-open.example/thirdlgn/open/status.do?appid=%s&callback=js&lang=%s&regtype=2&region=%s&uid=%s&credit=%s&deviceid=%s"; //强制第三方绑定手机号跳转地址

    public static final String CredentialsUrl = "https://login.example/lgn/login/verifyCredit.do";
    public static final String LoginInitUrl = "https://login.example/lgn/login/init.do";
    public static final String SendSmsUrl = "https://login.example/lgn/login/sendSms.do";
    public static final String VerifySmsUrl = "https://login.example/lgn/login/verifySms.do";

    /**
     * Hosts are mutable and read at call time by the getters, so assigning sLoginHost or
     * sTestLoginHost changes the host of later requests. Several test branches use fixed hosts and
     * ignore sTestLoginHost.
     */
    public static String sLoginHost = "login.example";//相关请求域名
    public static String sTestLoginHost = "staging-login.example";//线上测试环境相关请求域名
    protected static String sRiskHost = "risk-proxy.example";//anti相关请求域名

    /**
     * Evaluated once when the class is initialised, so it keeps the sLoginHost value of that
     * moment; getHeartbeatUrl reads the current value instead.
     */
    public static final String HeartbeatUrl = "https://" + sLoginHost + "/lgn/ping/login.do";

    /**
     * Page selectors for getCustomUrl; any other value matches no case and leaves the URL empty.
     */
    public static final int Login_type = 0;
    public static final int User_type = 1;
    public static final int Privacy_type = 2;

    public static String BizName = "luoxi_login_andr"; //udb biz
    public static String Biz_HDID_Name = "luoxihdid_andr"; //uuid biz
    public static String CookieDoMain = ".app.example";

    /**
     * Shell command text that reads the device's first DNS server property; CMD_GET_IP_RESULT
     * starts empty and holds whatever result is assigned to it.
     */
    public static String CMD_GET_LOCALDNS_IP = "getprop net.dns1"; //获取本地DNS服务器IP的命令
    public static String CMD_GET_IP_RESULT = "";
    /**
     * Offset between client and server clocks, 0 until assigned.
     */
    public static long serverTimeStampDiff = 0; // 客户端与服务器时间差

    /**
     * volatile so that a change made on one thread is seen by getters running on other threads
     * without locking.
     */
    public static volatile boolean sIsTest = false; //环境选择
    public static volatile boolean sOnekeyLoginFail = false; //当前本机号码一键登录是否失败
    public static volatile boolean sShowWebBackButton = false;
    /**
     * 缓存的anti结果
     */
    public static volatile String sAntiRes = null;

    public static String getHeartbeatUrl() {
        return "https://" + sLoginHost + "/lgn/ping/login.do";
    }

    /**
     * Built from sRiskHost, which is protected, so only code in this package or in subclasses can
     * change the host it uses.
     */
    public static final String getAntiUrl() {
        return "https://" + sRiskHost;
    }

    public static String getThirdLoginUrl() {
        if (sIsTest) {
            return "https://" + sTestLoginHost + "/thirdlgn/open/login.do";
        }
        return "https://" + sLoginHost + "/thirdlgn/open/login.do";
    }

    public static String getCredentialsUrl() {
        if (sIsTest) {
            return "https://" + sTestLoginHost + "/lgn/login/verifyCredit.do";
        }
        return "https://" + sLoginHost + "/lgn/login/verifyCredit.do";
    }

    public static String getQrLoginScanUrl() {
        if (sIsTest) {
            return "https://" + sTestLoginHost + "/lgn/qrlogin/scan.do";
        }
        return "https://" + sLoginHost + "/lgn/qrlogin/scan.do";
    }

    /**
     * The test branch uses a fixed host rather than sTestLoginHost, so changing sTestLoginHost has
     * no effect here. The same holds for the init, SMS and third-party bind getters below.
     */
    public static String getMobileStatusUrl() {
        if (sIsTest) {
            return "https://test-login.example/lgn/mobile_status.do";
        }
        return "https://" + sLoginHost + "/lgn/mobile_status.do";
    }

    public static String getQrLoginConfirmUrl() {
        if (sIsTest) {
            return "https://" + sTestLoginHost + "/lgn/qrlogin/confirm.do";
        }
        return "https://" + sLoginHost + "/lgn/qrlogin/confirm.do";
    }

    public static String getQrLoginCancelUrl() {
        if (sIsTest) {
            return "https://" + sTestLoginHost + "/lgn/qrlogin/cancel.do";
        }
        return "https://" + sLoginHost + "/lgn/qrlogin/cancel.do";
    }

    public static String getQrLoginInvalidCreditUrl() {
        if (sIsTest) {
            return "https://" + sTestLoginHost + "/lgn/login/invalidCredit.do";
        }
        return "https://" + sLoginHost + "/lgn/login/invalidCredit.do";
    }

    public static String getLoginInitUrl() {
        if (sIsTest) {
            return "https://test-login.example/lgn/login/init.do";
        }
        return "https://" + sLoginHost + "/lgn/login/init.do";
    }

    public static String getSendSmsUrl() {
        if (sIsTest) {
            return "https://test-login.example/lgn/login/sendSms.do";
        }
        return "https://" + sLoginHost + "/lgn/login/sendSms.do";
    }

    public static String getVerifySmsUrl() {
        if (sIsTest) {
            return "https://test-login.example/lgn/login/verifySms.do";
        }
        return "https://" + sLoginHost + "/lgn/login/verifySms.do";
    }

    public static String getBindThirdAccountUrl() {
        if (sIsTest) {
            return "https://test-login.example/thirdlgn/ebind/bind.do";
        }
        return "https://" + sLoginHost + "/thirdlgn/ebind/bind.do";
    }

    public static String getBindThirdAccountSendSmsUrl() {
        if (sIsTest) {
            return "https://test-login.example/thirdlgn/ebind/sendsms.do";
        }
        return "https://" + sLoginHost + "/thirdlgn/ebind/sendsms.do";
    }

    public static String getBindThirdAccountInitUrl() {
        if (sIsTest) {
            return "https://test-login.example/thirdlgn/ebind/index.do";
        }
        return "https://" + sLoginHost + "/thirdlgn/ebind/index.do";
    }

    /**
     * Neither branch reads the host fields, so only sIsTest changes the result.
     */
    public static String getLoadLoginConfigUrl() {
        if (sIsTest) {
            return "https://test-config.example/material/udb/loginMode";
        }
        return "https://config.example/material/udb/loginMode";
    }

    public static String getLoadLoginLastInfoUrl() {
        if (sIsTest) {
            return "https://test-mainpage.example/loginResource/lastInfo";
        }
        return "https://mainpage.example/loginResource/lastInfo";
    }

    /**
     * Values are read fresh on each call and concatenated without URL encoding. Java string
     * concatenation turns a null language, region, credit or device id into the text null, and a
     * uid of 0 appears as 0.
     */
    public static String getBindPhoneUrl() {
        if (sIsTest) {
            String appId = Global.getAppId();
            String lang = Global.getLang();
            String region = Global.getRegion();
            long uid = YYAuthSDK.sCurrentUid;
            String credit = YYAuthSDK.INSTANCE.getCredit();
            String deviceId = YYAuthSDK.INSTANCE.getDeviceId();

            return "https://test-security.example/aq/mobile/bind/index.do?appid=" + appId + "&callback=js&lang=" + lang + "&regtype=2&region=" + region + "&uid=" + uid + "&credit=" + credit + "&deviceid=" + deviceId;
        }

        String appId = Global.getAppId();
        String lang = Global.getLang();
        String region = Global.getRegion();
        long uid = YYAuthSDK.sCurrentUid;
        String credit = YYAuthSDK.INSTANCE.getCredit();
        String deviceId = YYAuthSDK.INSTANCE.getDeviceId();

        return "https://security.example/aq/mobile/bind/index.do?appid=" + appId + "&callback=js&lang=" + lang + "&regtype=2&region=" + region + "&uid=" + uid + "&credit=" + credit + "&deviceid=" + deviceId;
    }

    /**
     * Same parameter set and assembly as getBindPhoneUrl; only the host and path differ.
     */
    public static String getThirdLoginBindUrl() {
        if (sIsTest) {
            String appId = Global.getAppId();
            String lang = Global.getLang();
            String region = Global.getRegion();
            long uid = YYAuthSDK.sCurrentUid;
            String credit = YYAuthSDK.INSTANCE.getCredit();
            String deviceId = YYAuthSDK.INSTANCE.getDeviceId();

            return "https://test-login-open.example/thirdlgn/open/status.do?appid=" + appId + "&callback=js&lang=" + lang + "&regtype=2&region=" + region + "&uid=" + uid + "&credit=" + credit + "&deviceid=" + deviceId;
        }

        String appId = Global.getAppId();
        String lang = Global.getLang();
        String region = Global.getRegion();
        long uid = YYAuthSDK.sCurrentUid;
        String credit = YYAuthSDK.INSTANCE.getCredit();
        String deviceId = YYAuthSDK.INSTANCE.getDeviceId();

        return "https://login-open.example/thirdlgn/open/status.do?appid=" + appId + "&callback=js&lang=" + lang + "&regtype=2&region=" + region + "&uid=" + uid + "&credit=" + credit + "&deviceid=" + deviceId;
    }

    /**
     * Only the test branch adds extJson. It is URL-encoded with the one-argument
     * URLEncoder.encode, which uses the platform default charset. Production instead opens a
     * bundled asset page on the register route and passes region in place of extJson.
     */
    public static String getRegisterUrl() {
        if (sIsTest) {
            String extJson = AppInfoUtils.getExtJsonStr(Global.getContext(), null);
            String urlEncodeExtJson = URLEncoder.encode(extJson);
            String verificationLoginUrl = "https://test-register.example/reg/register/regindex.do?appid=" +
                    Global.getAppId() +
                    "&callback=js&lang=" +
                    Global.getLang() +
                    "&regtype=1&extJson=" +
                    urlEncodeExtJson;
            return verificationLoginUrl;
        }

        String verificationLoginUrl = "file:android_asset/sodolive/dist/index.html#/register?appid=" +
                Global.getAppId() +
                "&callback=js&lang=" +
                Global.getLang() +
                "&cssid=1064534720" +
                "&region=" +
                Global.getRegion() +
                "&ticketType=1&type=all&dfType=acct";
        return verificationLoginUrl;
    }

    /**
     * Both branches build the same query from Global; only the host differs.
     */
    public static String getTestUrl() {
        if (sIsTest) {
            String verificationLoginUrl = "https://webtest.example/lx_login/index.html#/?appid=" +
                    Global.getAppId() +
                    "&callback=js&lang=" +
                    Global.getLang() +
                    "&cssid=1064534720" +
                    "&region=" +
                    Global.getRegion() +
                    "&ticketType=1&type=all&dfType=acct";
            return verificationLoginUrl;
        }

        String verificationLoginUrl = "https://web.example/lx_login/index.html#/?appid=" +
                Global.getAppId() +
                "&callback=js&lang=" +
                Global.getLang() +
                "&cssid=1064534720" +
                "&region=" +
                Global.getRegion() +
                "&ticketType=1&type=all&dfType=acct";
        return verificationLoginUrl;
    }

    public static String getVerificationLoginUrl() {
        if (sIsTest) {
            String appId = Global.getAppId();
            Global.getLang();
            Global.getRegion();
            // 测试环境固定使用 zh / cn
            String verificationLoginUrl = "https://test-resource.example/oslgn/fe/ai/index.html#/mobile?appid=" +
                    appId +
                    "&callback=js&lang=zh&cssid=1064534720&region=cn&ticketType=1&type=all&mobile=&dfType=mobile&mobilefix=86&rectangle=chn";
            return verificationLoginUrl;
        }

        // This query takes language and region from Global, unlike the test branch with its fixed
        // zh and cn.
        String verificationLoginUrl = "https://test-resource.example/oslgn/fe/app/index.html#/mobile?appid=" +
                Global.getAppId() +
                "&callback=js&lang=" +
                Global.getLang() +
                "&cssid=1064534720" +
                "&region=" +
                Global.getRegion() +
                "&ticketType=1&type=all&mobile=&dfType=mobile";
        return verificationLoginUrl;
    }

    public static String getPasswordLoginUrl() {
        if (sIsTest) {
            String appId = Global.getAppId();
            Global.getLang();
            Global.getRegion();
            // 测试环境固定使用 zh / cn
            String verificationLoginUrl = "https://test-resource.example/oslgn/fe/ai/index.html#/?appid=" +
                    appId +
                    "&callback=js&lang=zh&cssid=1064534720&region=cn&ticketType=1&type=all&dfType=acct";

            return verificationLoginUrl;
        }

        // Production opens the bundled asset page. Its query ends with an empty mobile parameter
        // instead of dfType.
        String verificationLoginUrl = "file:android_asset/sodolive/dist/index.html#/?appid=" +
                Global.getAppId() +
                "&callback=js&lang=" +
                Global.getLang() +
                "&cssid=1064534720" +
                "&region=" +
                Global.getRegion() +
                "&ticketType=1&type=all&mobile=";
        return verificationLoginUrl;
    }

    /**
     * Same assembly as getBindPhoneUrl, pointed at the password change path.
     */
    public static String getForgetPasswordUrl() {
        if (sIsTest) {
            String appId = Global.getAppId();
            String lang = Global.getLang();
            String region = Global.getRegion();
            long uid = YYAuthSDK.sCurrentUid;
            String credit = YYAuthSDK.INSTANCE.getCredit();
            String deviceId = YYAuthSDK.INSTANCE.getDeviceId();

            return "https://test-security.example/aq/pwd/change/index.do?appid=" + appId + "&callback=js&lang=" + lang + "&regtype=2&region=" + region + "&uid=" + uid + "&credit=" + credit + "&deviceid=" + deviceId;
        }

        String appId = Global.getAppId();
        String lang = Global.getLang();
        String region = Global.getRegion();
        long uid = YYAuthSDK.sCurrentUid;
        String credit = YYAuthSDK.INSTANCE.getCredit();
        String deviceId = YYAuthSDK.INSTANCE.getDeviceId();

        return "https://security.example/aq/pwd/change/index.do?appid=" + appId + "&callback=js&lang=" + lang + "&regtype=2&region=" + region + "&uid=" + uid + "&credit=" + credit + "&deviceid=" + deviceId;
    }

    /**
     * Picks a URL template and file name for the page type, then fills appid, lang and region with
     * String.format in that order.
     */
    public static String getCustomUrl(int type) {
        String url = "";
        String file = "";
        switch (type) {
            case Login_type:
                url = "file:///android_asset/artifacts/output/offline/login_index.html?appid=%s&callback=js&lang=%s&cssid=1064534720&region=%s&ticketType=1&type=all&dfType=acct";
                file = "login_index.html";
                break;
            case User_type:
                url = "file:///android_asset/artifacts/output/offline/docUser.html?appid=%s&callback=js&lang=%s&cssid=1064534720&region=%s&ticketType=1&type=all&dfType=acct";
                file = "docUser.html";
                break;
            case Privacy_type:
                url = "file:///android_asset/artifacts/output/offline/android_docPrivacy.html?appid=%s&callback=js&lang=%s&cssid=1064534720&region=%s&ticketType=1&type=all&dfType=acct";
                file = "android_docPrivacy.html";
                break;
            // An unknown type leaves url and file empty. The result is then an empty string, or
            // &debug=1 in test mode. If a downloaded package exists, the result points at the
            // offline directory itself with the query appended.
            default:
                break;
        }
        // Test mode appends debug=1 and swaps the login page for its test variant. The replace
        // only matches the file name used by Login_type, so the other two pages keep their names.
        if (sIsTest) {
            url = url + "&debug=1";
            url = url.replace("login_index.html", "login_index_test.html");
        }

        LoginLastInfo lastInfo = SharedPreferencesHelper.INSTANCE.getLoginLastInfo();
        if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getFilePath()) && new File(lastInfo.getFilePath()).exists()) {
            url = "file:///" + ZipUtils.DEFAULT_SOURCE_TARGET + "output/offline/" + file + "?appid=%s&callback=js&lang=%s&cssid=1064534720&region=%s&ticketType=1&type=all&dfType=acct";
            return String.format(url, Global.getAppId(), Global.getLang(), Global.getRegion());
        } else {
            return String.format(url, Global.getAppId(), Global.getLang(), Global.getRegion());
        }
    }

    /**
     * Returns a new map on each call, so a caller may change it without affecting others. The four
     * keys are present with empty values.
     */
    public static Map<String, String> getEmptyMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("osudb_c", "");
        map.put("osudb_uid", "");
        map.put("osudb_appid", "");
        map.put("osudb_oar", "");
        return map;
    }
}
