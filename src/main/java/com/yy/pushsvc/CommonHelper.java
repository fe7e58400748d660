/*
 * Holds the push SDK's shared constants (metric counter names, per-channel token result codes,
 * event names, intent and bundle keys, broadcast types) plus a set of static helpers. The helpers
 * build fixed identifiers from prefixes or literals, read the app and SDK versions, and wrap
 * PushConfig keys. setDebugInfo, clearDebugData and setPushOptionCfg touch PushConfig only when
 * AppPackageUtil reports the main process. Their matching getters read the same keys back with 0
 * or empty-string defaults. The cached app version and the token-callback flag live in static
 * fields shared by the whole process.
 */
package com.yy.pushsvc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;

public class CommonHelper {
    private static final String TAG = "CommonHelper";
    public static final String BUSINESS_APP = "business_app";
    public static final String BUSINESS_APPVER = "business_appver";
    public static final String ROM = "rom";
    public static final String NET = "net";
    public static final String EVENT = "event";
    public static final String SESSION_ID = "sessionid";
    public static final String SUB_SESSION_ID = "subsessionid";
    public static final String BAK1 = "bak1";
    public static final String BAK2 = "bak2";
    public static final String BAK3 = "bak3";
    public static final String BAK4 = "bak4";
    public static final String PUSH_ACT = "pushevent";
    public static final String PUSH_SERVICE_ACT = "yypushservice";
    /**
     * Generic response result codes. "0" means timeout here, while HIIDO_RSP_SUCCESS_KEY uses "0"
     * for success, so read each code against its own set.
     */
    public static final String RES_SUCCESS = "200";
    public static final String RES_FAIL = "401";
    public static final String RES_FAIL2 = "402";
    public static final String RES_FAIL3 = "403";
    public static final String RES_TIMEOUT = "0";
    /**
     * Each token channel gets a request-counter name plus success, failure and timeout codes laid
     * out as base, base+10 and base+20, e.g. 400, 410, 420 further down. This group's success code
     * "200" equals RES_SUCCESS.
     */
    public static final String UMENG_TOKEN_REQ = "UmengTokenReqCnt";
    public static final String UMENG_TOKEN_SUCCESS = "200";
    public static final String UMENG_TOKEN_FAIL = "210";
    public static final String UMENG_TOKEN_TIMEOUT = "220";


    public static final String HONOR_TOKEN_REQ = "HnTokenReqCnt";
    public static final String HONOR_TOKEN_SUCCESS = "100";
    public static final String HONOR_TOKEN_FAIL = "110";
    public static final String HONOR_TOKEN_TIMEOUT = "120";


    public static final String HUAWEI_TOKEN_REQ = "HwTokenReqCnt";
    public static final String HUAWEI_TOKEN_SUCCESS = "400";
    public static final String HUAWEI_TOKEN_FAIL = "410";
    public static final String HUAWEI_TOKEN_TIMEOUT = "420";

    public static final String XIAOMI_TOKEN_REQ = "MiTokenReqCnt";
    public static final String XIAOMI_TOKEN_SUCCESS = "300";
    public static final String XIAOMI_TOKEN_FAIL = "310";
    public static final String XIAOMI_TOKEN_TIMEOUT = "320";

    public static final String GETUI_TOKEN_REQ = "GetuiTokenReqCnt";
    public static final String GETUI_TOKEN_SUCCESS = "600";
    public static final String GETUI_TOKEN_FAIL = "610";
    public static final String GETUI_TOKEN_TIMEOUT = "620";


    public static final String MEIZU_TOKEN_REQ = "MeizuTokenReqCnt";
    public static final String MEIZU_TOKEN_SUCCESS = "900";
    public static final String MEIZU_TOKEN_FAIL = "910";
    public static final String MEIZU_TOKEN_TIMEOUT = "920";

    public static final String OPPO_TOKEN_REQ = "OppoTokenReqCnt";
    public static final String OPPO_TOKEN_SUCCESS = "800";
    public static final String OPPO_TOKEN_FAIL = "810";
    public static final String OPPO_TOKEN_TIMEOUT = "820";

    public static final String YY_TOKEN_REQ = "YYTokenReqCnt";
    public static final String YY_TOKEN_SUCCESS = "500";
    public static final String YY_TOKEN_FAIL = "510";
    public static final String YY_TOKEN_TIMEOUT = "520";

    public static final String VIVO_TOKEN_REQ = "VivoTokenReqCnt";
    public static final String VIVO_TOKEN_SUCCESS = "700";
    public static final String VIVO_TOKEN_FAIL = "710";
    public static final String VIVO_TOKEN_TIMEOUT = "720";

    /**
     * This channel has result codes but no request-counter name, and keeps the same +10/+20 steps
     * from its base: 1100, 1110, 1120.
     */
    public static final String FCM_TOKEN_SUCCESS = "1100";
    public static final String FCM_TOKEN_FAIL = "1110";
    public static final String FCM_TOKEN_TIMEOUT = "1120";

    /**
     * Counter names for bind and unbind requests and their success, failure and timeout outcomes.
     * The next block repeats the same set for the HTTP path.
     */
    public static final String APPBIND_REQ = "appBindReqCnt";
    public static final String APPBIND_RES_SUCCESS = "appBindResSucCnt";
    public static final String APPBIND_RES_FAIL = "appBindsResFailCnt";
    public static final String APPBIND_RES_TIMEOUT = "appBindResTimeoutCnt";
    public static final String APPUNBIND_REQ = "appUnBindReqCnt";
    public static final String APPUNBIND_RES_SUCCESS = "appUnBindResSucCnt";
    public static final String APPUNBIND_RES_FAIL = "appUnBindsResFailCnt";
    public static final String APPUNBIND_RES_TIMEOUT = "appUnBindResTimeoutCnt";

    public static final String APPBIND_REQ_BY_HTTP = "appBindReqByHttpCnt";
    public static final String APPBIND_RES_BY_HTTP_SUCCESS = "appBindResByHttpSucCnt";
    public static final String APPBIND_RES_BY_HTTP_FAIL = "appBindsResByHttpFailCnt";
    public static final String APPBIND_RES_BY_HTTP_TIMEOUT = "appBindResByHttpTimeoutCnt";
    public static final String APPUNBIND_REQ_BY_HTTP = "appUnBindReqByHttpCnt";
    public static final String APPUNBIND_RES_BY_HTTP_SUCCESS = "appUnBindResByHttpSucCnt";
    public static final String APPUNBIND_RES_BY_HTTP_FAIL = "appUnBindsResByHttpFailCnt";
    public static final String APPUNBIND_RES_BY_HTTP_TIMEOUT = "appUnBindResByHttpTimeoutCnt";

    /**
     * Login counters follow the same request/success/fail/timeout shape as the bind counters.
     */
    public static final String LOGIN_PUSHSERVICE_REQ = "LoginPushReqCnt";
    public static final String LOGIN_PUSHSERVICE_SUCCESS = "LoginPushResSucCnt";
    public static final String LOGIN_PUSHSERVICE_FAIL = "LoginPushResFailCnt";
    public static final String LOGIN_PUSHSERVICE_TIMEOUT = "LoginPushResTimeOutCnt";

    /**
     * Private PushConfig keys, so only the accessors in this class read or write them. Each getter
     * and setter pair must use the same constant.
     */
    private static final String PUSH_ENVIROMETN = "pushEnviroment";
    private static final String PUSH_DELAY_SHOW_FLAG = "pushDelayShowFlag";
    private static final String PUSH_DEBUG_APPKEY = "pushDebugAppkey";
    private static final String PUSH_DEBUG_AUTH_UNI_TICKET = "pushDebugAuthTicket";
    private static final String PUSH_DEBUG_REG_UNI_TICKET = "pushDebugRegTicket";
    private static final String PUSH_CLICK_FROM_SERVICE = "pushClickFromSvc"; // 非0表示push点击事件从push service取，默认值为0


    public static final String DB_KEY_THIRD_PARTY_SYSTEM_TOKEN = "DBKeyThirdPartyPushToken";
    public static final String DB_KEY_THIRD_PARTY_OTHER_TOKEN = "DBKeyThirdPartyUmengToken";
    public static final String DB_KEY_THIRD_PARTY_YY_TOKEN = "DBKeyYYToken";

    public static final String HIIDO_APPBIND_RES_BY_HTTP_EVENT_ID = "AppBindResByHttpEventId";
    public static final String HIIDO_APPBIND_RES_EVENT_ID = "AppBindResEventId";
    public static final String HIIDO_APPUNBIND_RES_BY_HTTP_EVENT_ID = "AppUnBindResByHttpEventId";
    public static final String HIIDO_APPUNBIND_RES_EVENT_ID = "AppUnBindResEventId";
    public static final String HIIDO_FETCH_MSG_EVENT_ID = "FetchMsgEventId";
    public static final String HIIDO_FCM_TOKEN_RES_EVENT_ID = "FcmTokenResEventId";
    public static final String HIIDO_PUSH_DEVICEINFO_RES_BY_HTTP_EVENT_ID = "PushDeviceinfoResByHttpEventId";
    public static final String HIIDO_LOGIN_PUSH_EVENT_ID = "LoginPushEventId";
    public static final String HIIDO_START_ACTIVITY_EVENT_ID = "StartActivityEventId";
    public static final String HIIDO_LOGIN_PUSH_RES__EVENT_ID = "LoginPushResEventId";
    public static final String HIIDO_HUAWEI_TOKEN_RES_EVENT_ID = "HuaweiTokenResEventId";
    public static final String HIIDO_HONOR_TOKEN_RES_EVENT_ID = "HonorTokenResEventId";
    public static final String HIIDO_XIAOMI_TOKEN_RES_EVENT_ID = "XiaomiTokenResEventId";
    public static final String HIIDO_MEIZU_TOKEN_RES_EVENT_ID = "MeizuTokenResEventId";
    public static final String HIIDO_OPPO_TOKEN_RES_EVENT_ID = "OppoTokenResEventId";
    public static final String HIIDO_VIVO_TOKEN_RES_EVENT_ID = "VivoTokenResEventId";
    public static final String HIIDO_REQUEST_KEY = "Request";
    public static final String HIIDO_UMENG_TOKEN_RES_EVENT_ID = "UmengTokenResEventId";
    public static final String HIIDO_NOTIFICATION_PERMISSION = "NotificationPermission";
    public static final String HIIDO_UMENG_CALLBACK_EVENT = "UmengCallbackEvt";
    public static final String HIIDO_HONOR_CALLBACK_EVENT = "HonorCallbackEvt";
    public static final String HIIDO_XIAOMI_CALLBACK_EVENT = "XiaomiCallbackEvt";
    public static final String HIIDO_HUAWEI_CALLBACK_EVENT = "HuaweiCallbackEvt";
    public static final String HIIDO_MEIZU_CALLBACK_EVENT = "MeizuCallbackEvt";
    public static final String HIIDO_OPPO_CALLBACK_EVENT = "OppoCallbackEvt";
    public static final String HIIDO_YY_CALLBACK_EVENT = "YYCallbackEvt";
    public static final String HIIDO_VIVO_CALLBACK_EVENT = "VivoCallbackEvt";
    public static final String HIIDO_FCM_CALLBACK_EVENT = "FcmCallbackEvt";
    public static final String HIIDO_RSP_SUCCESS_KEY = "0";
    public static final String HIIDO_RSP_FAILED_KEY = "1";
    public static final String HIIDO_REPORT_THIRDPARTY_TOKEN_EVENT = "reportThirdPartyTokenEvent";
    public static final String HIIDO_PUSH_MESSAGE_ARRIVED = "PushMessageArrived";
    public static final String HIIDO_PUSH_NOTIFICATION_ARRIVED = "PushNotificationArrived";
    public static final String HIIDO_PUSH_NOTIFICATION_CLICKED = "PushNotificationClicked";
    public static final String HIIDO_PUSH_NOTIFICATION_DISMISS = "PushNotificationDismiss";
    public static final String HIIDO_PUSH_NOTIFICATION_SHOWED = "PushNotificationShowed";
    public static final String HIIDO_REGISTER_HONOR_PUSH = "RegisterHonorPush";
    public static final String HIIDO_REGISTER_HUAWEI_PUSH = "RegisterHuaweiPush";
    public static final String HIIDO_REGISTER_MEIZU_PUSH = "RegisterMeizuPush";
    public static final String HIIDO_REGISTER_OPPO_PUSH = "RegisterOppoPush";
    public static final String HIIDO_REGISTER_UMENG_PUSH = "RegisterUmengPush";
    public static final String HIIDO_REGISTER_VIVO_PUSH = "RegisterVivoPush";
    public static final String HIIDO_REGISTER_XIAOMI_PUSH = "RegisterXiaomiPush";



    /**
     * REPORT_TYPE names the field. Each channel below has a token-report value plus success and
     * failure variants built by appending a suffix.
     */
    public static final String REPORT_TYPE = "report_type";
    public static final String REPORT_XIAOMI_TOKEN = "report_xiaomi_token";
    public static final String REPORT_XIAOMI_TOKEN_SUCCESS = "report_xiaomi_token_success";
    public static final String REPORT_XIAOMI_TOKEN_FAILURE = "report_xiaomi_token_failure";

    public static final String REPORT_MEIZU_TOKEN = "report_meizu_token";
    public static final String REPORT_MEIZU_TOKEN_SUCCESS = "report_meizu_token_success";
    public static final String REPORT_MEIZU_TOKEN_FAILURE = "report_meizu_token_failure";

    public static final String REPORT_HUAWEI_TOKEN = "report_huawei_token";
    public static final String REPORT_HUAWEI_TOKEN_SUCCESS = "report_huawei_token_success";
    public static final String REPORT_HUAWEI_TOKEN_FAILURE = "report_huawei_token_failure";

    public static final String REPORT_OPPO_TOKEN = "report_oppo_token";
    public static final String REPORT_OPPO_TOKEN_SUCCESS = "report_oppo_token_success";
    public static final String REPORT_OPPO_TOKEN_FAILURE = "report_oppo_token_failure";

    public static final String REPORT_VIVO_TOKEN = "report_vivo_token";
    public static final String REPORT_VIVO_TOKEN_SUCCESS = "report_vivo_token_success";
    public static final String REPORT_VIVO_TOKEN_FAILURE = "report_vivo_token_failure";

    public static final String REPORT_UPUSH_TOKEN = "report_upush_token";
    public static final String REPORT_UPUSH_TOKEN_SUCCESS = "report_upush_token_success";
    public static final String REPORT_UPUSH_TOKEN_FAILURE = "report_upush_token_failure";

    public static final String REPORT_HONOR_TOKEN = "report_honor_token";
    public static final String REPORT_HONOR_TOKEN_SUCCESS = "report_honor_token_success";
    public static final String REPORT_HONOR_TOKEN_FAILURE = "report_honor_token_failure";

    public static final String REPORT_FCM_TOKEN = "report_fcm_token";
    public static final String REPORT_FCM_TOKEN_SUCCESS = "report_fcm_token_success";
    public static final String REPORT_FCM_TOKEN_FAILURE = "report_fcm_token_failure";

    public static final String REPORT_APP_FRONT_TIME = "reportAppFrontTime";
    public static final String REPORT_APP_BACKGROUP_TIME = "reportAppBackgroupTime";



    public static final String YY_PUSH_CHANNEL_TYPE = "ChannelType";


    public static final String YY_PUSH_KEY_PAYLOAD = "payload";
    public static final String YY_PUSH_KEY_APPID = "AppID";
    public static final String YY_PUSH_KEY_MSGID = "MsgID";
    public static final String YY_PUSH_KEY_PUSHID = "PushID";
    public static final String YY_PUSH_KEY_TOKEN = "token_key_v1";
    public static final String YY_PUSH_KEY_TICKET = "AppTicket";
    public static final String YY_PUSH_KEY_UNREAD_MSG_JSON = "unreadMsgJson";
    public static final String YY_PUSH_KEY_THIRD_PARTY_TOKEN = "ThirdPartyToken";
    public static final String YY_PUSH_KEY_REG_PUSH_APP_RES = "RegPushAppRes";
    public static final String YY_PUSH_KEY_UNREG_PUSH_APP_RES = "UnregPushAppRes";
    public static final String YY_PUSH_THIRD_PARTY_TOKEN_FROM_DB = "ThirdPartyTokenFromDb";
    public static final String YY_REAL_TOKEN_TYPE = "RealTokenType";
    public static final String YY_PUSH_TRANS_TYPE = "transType";
    public static final String YY_PUSH_TYPE = "PushType";
    public static final String YY_PUSH_UMENG_TOKEN_FROM_DB = "UmengTokenFromDb";
    public static final String YY_PUSH_UMENG_TOKEN_NOT_FROM_DB = "UmengTokenNotFromDb";
    public static final String YY_PUSH_KEY_ACCOUNT = "account";
    public static final String YY_PUSH_ISNEED_SHOW ="isNeedShow";
    public static final String YY_PUSH_DEFAULT_TEXT ="defaultText";
    public static final String YY_PUSH_DEFAULT_TITLE ="defaultTitle";

    public static final String YY_PUSH_TEST_FLAG = "TestFlag";
    public static final String PUSH_TOKEN_CALLBACK = "PushTokenCallback";
    public static final String PUSH_MSG_TYPE = "PushMessageType";
    public static final String PUSH_NOTIFICAION_CMD_ONLY = "PushNotificationCmdOnly";
    public static final String PUSH_NOTIFICAION_CMD_TYPE = "PushNotificationCmdType";
    public static final String PUSH_NOTIFICAION_EXTRA_INTENT = "PushNotificationExtraIntent";
    public static final String PUSH_NOTIFICAION_REAL_INTENT = "PushNotificationRealIntent";
    public static final String PUSH_NOTIFICAION_ARG_TEXT = "PushNotificationArgText";
    public static final String PUSH_NOTIFICAION_ARG_TITLE = "PushNotificationArgTitle";
    public static final String PUSH_CUSTOM_MSG = "PushCustomMessage";
    public static final String Start_Activity_Success = "StartActivitySuccess";

    /**
     * Broadcast type key followed by the values defined for it in this class.
     */
    public static  final  String PUSH_BROADCAST_TYPE = "PushBroadcastType";
    public static final String PUSH_BROADCAST_PUSHMSGCLICK = "PushMsgClick";
    public static final String PUSH_BROADCAST_CLICKED_NOTIFICATION_MSG_ID = "ClickedNotificationMsgID";
    public static final String PUSH_BROADCAST_NOTIFICATION_DISMISS ="NotificationDismiss";
    public static final String PUSH_BROADCAST_NOTIFICATION_ARRIVED ="NotificationArrived";
    public static final String PUSH_BROADCAST_INNER_NOTIFICATION_SHOW="InnerNotificationShow";
    public static final String PUSH_BROADCAST_ON_APP_MSG_RECEIVED="AppMsgReceived";
    public static final String PUSH_BROADCAST_CLICKED_FAKE_NOTIFICATION = "ClickedFakeNotification";

    public static final String FROM_STATE = "from_state";
    public static final String TO_STATE = "to_state";
    public static final String PUSH_INIT_EVENT = "push_init_event";

    /**
     * The platform's standard connectivity-change broadcast action string.
     */
    public static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    /**
     * Process-wide flag, false until setYYTokenCallBackFlag changes it. Being static, it goes back
     * to false whenever the process restarts.
     */
    private static boolean mYYCallBackFlag = false;

    /**
     * Names of system properties; this class only defines them and reads none of them.
     */
    public static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    public static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    public static final String KEY_OPPO_COLOROS_VER = "ro.build.version.opporom";

    /**
     * Public and not final, so other code can assign a different value at runtime.
     */
    public static String HIIDO_APP_KEY = "YOUR_HIIDO_APP_KEY";

    public static final String YYTokenMetricsUri = "YYTokenState";

    public static final String AppBindByHttpMetricsUri = "AppBindByHttpState";
    public static final String AppUnBindByHttpMetricsUri = "AppUnBindByHttpState";
    public static final String AppBindMetricsUri = "AppBindState";
    public static final String AppUnBindMetricsUri = "AppUnBindState";

    public static final String GeTuiStartActivityUri = "GeTuiStartActivityState";
    public static final String LoginPushMetricsUri = "LoginPushState";

    public static final String HnMetricsUri = "Hntokenstate";
    public static final String MiMetricsUri = "Mitokenstate";
    public static final String HwMetricsUri = "Hwtokenstate";
    public static final String GtMetricsUri = "Gttokenstate";
    public static final String MeizuMetricsUri = "Meizutokenstate";
    public static final String OppoMetricsUri = "Oppotokenstate";
    public static final String VivoMetricsUri = "Vivotokenstate";
    public static final String UpushMetricsUri = "Upushtokenstate";
    public static final String FcmMetricsUri = "Fcmtokenstate";


    public static final long MetricsTimeConsumption = 10;

    public static final String MetricsUri = "tokenstate";

    /**
     * Cache for getAppVer; stays null until a lookup succeeds.
     */
    private static String mAppVer = null;
    /**
     * Not final but never reassigned in this class. getAppKeyStringByAppID appends the numeric id
     * to it.
     */
    private static String pushAppKeyPrefix = "com.yy.pushsrv.";
    private static final String pushServiceActionPrefix = "com.yy.pushsrv.services.PushService.";

    /**
     * Fixed SDK version string. getVersion parses it, so it must keep at least three numeric parts
     * separated by '.', '-' or '_'.
     */
    public static String getSdkVersion() {
        return "214.6.16";
    }

    /**
     * Packs major, minor and patch into one int as major*1000000 + minor*1000 + patch, so
     * "214.6.16" gives 214*1000000 + 6*1000 + 16 = 214006016. Minor and patch must stay below 1000
     * or they spill into the next field. Major must stay below 2148 for the sum to fit in an int.
     */
    public static int getVersion() {
        int version = 0;
        try {
            // The regex splits on any of '.', '-' or '_', and parts after the third are ignored,
            // so "1.2.3-beta" yields 1002003.
            String[] parts = getSdkVersion().split("\\.|-|_"); //. or - or _
            version = Integer.valueOf(parts[0]) * 1000000 + Integer.valueOf(parts[1]) * 1000 + Integer.valueOf(parts[2]);
        } catch (Throwable e) {
            PushLog.log(TAG, "- getVersion: " + e);
        }
        return version;
    }


    /**
     * Fixed identifier string, the same for every app id.
     */
    public static String getPushIdentification() {
        return "YYPushService";
    }

    /**
     * Looks up versionName once and caches it in mAppVer. A null or empty cached value triggers a
     * fresh lookup on each call.
     */
    public static String getAppVer(Context context) {
        if (StringUtil.isNullOrEmpty(mAppVer)) {
            try {
                // Flags 0 asks for basic package info only; versionName is the single field read
                // from it.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mAppVer = packageInfo.versionName;
                PushLog.log("PushMgr.getAppVer: " + mAppVer);
            } catch (Throwable e) {
                // On failure nothing is assigned, so the previous mAppVer (null on first use) is
                // returned and the next call tries again.
                PushLog.log("PushMgr.getAppVer error: " + StringUtil.exception2String(e));
            }
        }
        return mAppVer;
    }

    /**
     * Takes the numeric id regardless of the parameter name: 123 gives "com.yy.pushsrv.123".
     */
    public static String getAppKeyStringByAppID(int appKey) {
        return pushAppKeyPrefix + appKey;
    }

    /**
     * Any nonzero stored environment value counts as true, and 0 is used when the key is unset.
     * The cast needs the stored object to be an Integer, which setPushOptionCfg provides by
     * autoboxing.
     */
    public static boolean getTestFlag(Context context) {
        return ((int)PushConfig.getPushConfig().getValue(context, PUSH_ENVIROMETN, 0)) != 0;
    }

    /**
     * Returns the raw stored delay-show value, 0 when unset. Unlike getTestFlag, it is not reduced
     * to a boolean.
     */
    public static int getDelayShowFlag(Context context) {
        return ((int)PushConfig.getPushConfig().getValue(context, PUSH_DELAY_SHOW_FLAG, 0));
    }

    /**
     * Same reading as getTestFlag: a nonzero stored value means true.
     */
    public static boolean getOptClickFromSvc(Context context) {
        return ((int)PushConfig.getPushConfig().getValue(context, PUSH_CLICK_FROM_SERVICE, 0)) != 0;
    }

    /**
     * Reads the app key written by setDebugInfo as a boxed int, or 0 if none was written.
     */
    public static int getDebugAppkey(Context context) {
        return ((int)PushConfig.getPushConfig().getValue(context, PUSH_DEBUG_APPKEY, 0));
    }

    /**
     * Both ticket getters default to the empty string, and the cast needs the stored value to be a
     * String.
     */
    public static String getDebugAuthTicket(Context context) {
        return ((String)PushConfig.getPushConfig().getValue(context, PUSH_DEBUG_AUTH_UNI_TICKET, ""));
    }

    public static String getDebugRegTicket(Context context) {
        return ((String)PushConfig.getPushConfig().getValue(context, PUSH_DEBUG_REG_UNI_TICKET, ""));
    }


    /**
     * Writes all three debug values in one setKVMap call so they are stored together. Outside the
     * main process nothing is written and only a log line is left.
     */
    public static void setDebugInfo(Context context, int appKey, String authTicket, String regTicket) {

        if (AppPackageUtil.isMainProcess(context)) {
            PushLog.log(TAG, "- setDebugInfo: appkey=" + appKey);
            // The double-brace initializer builds an anonymous HashMap subclass that captures the
            // three parameters. appKey is autoboxed to Integer, which is what the int cast in
            // getDebugAppkey expects.
            PushConfig.getPushConfig().setKVMap(context, new HashMap<String, Object>() {{
                put(PUSH_DEBUG_APPKEY, appKey);
                put(PUSH_DEBUG_AUTH_UNI_TICKET, authTicket);
                put(PUSH_DEBUG_REG_UNI_TICKET, regTicket);
            }});
        } else {
            PushLog.log(TAG, "- setDebugInfo: not in main process");
        }
    }

    /**
     * Passes removeKv the same three keys that setDebugInfo writes, and likewise acts only in the
     * main process.
     */
    public static void clearDebugData(Context context) {

        if (AppPackageUtil.isMainProcess(context)) {
            PushLog.log(TAG, "- clearDebugData: in main process");
            PushConfig.getPushConfig().removeKv(context, PUSH_DEBUG_APPKEY, PUSH_DEBUG_AUTH_UNI_TICKET, PUSH_DEBUG_REG_UNI_TICKET);
        } else {
            PushLog.log(TAG, "- clearDebugData: not in main process");
        }
    }

    /**
     * Uses the hdid itself as the config key, so each device id has its own token entry. Returns
     * "" when nothing is stored under it.
     */
    public static String getYYToken(Context context, String hdid) {
        return (String)PushConfig.getPushConfig().getValue(context, hdid, "");
    }

    /**
     * Unlike the debug and option setters, this write has no main-process check.
     */
    public static void setYYToken(Context context, String hdid, String token) {
        PushConfig.getPushConfig().setKVMap(context, new HashMap<String, Object>() {{
            put(hdid, token);
        }});
    }

    /**
     * Builds the action by appending the app id: 5 gives "com.yy.pushsrv.services.PushService.5".
     */
    public static String getPushServiceAction(int appId) {
        return pushServiceActionPrefix + appId;
    }

    //API 31 以上显式将PendingIntent设置为immutable
    public static int adapterPendingIntentFlag(int flag) {
        // SDK_INT above R means API 31 or later. The flag is ORed in, so other bits stay and a
        // flag that already has FLAG_IMMUTABLE is unchanged. For example, FLAG_UPDATE_CURRENT
        // becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on API 31 and stays as it is on API 30.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }
        return flag;
    }

    /**
     * Int codes for channel modes. They start at 1, so 0 matches none of them.
     */
    public interface ChannelModle {
        int NOMAL = 1;
        int SPDY = 2;
        int QUIC = 3;
    }

    /**
     * Int codes for transfer type; 1 and 2 are the only values defined.
     */
    public static class YYPushTransType {
        public static final int YY_PUSH_TRANS_TYPE_NOTITIC = 1;
        public static final int YY_PUSH_TRANS_TYPE_PASSTHROUGH = 2;
    }


    /**
     * Defines 0 as NONE, unlike ChannelModle, whose codes start at 1.
     */
    public interface HonorSysChannel {
        int NONE = 0;
        int HMS = 1;
        int HONOR = 2;
    }

    /**
     * Stores the three options read by getTestFlag, getDelayShowFlag and getOptClickFromSvc in one
     * setKVMap call. Returns 0 when the write was made and 1 when it was skipped outside the main
     * process.
     */
    public static int setPushOptionCfg(Context context, final int env, final int delayShowFlag, final int clickGetFrom) {

        if (AppPackageUtil.isMainProcess(context)) {
            PushLog.log(TAG, "- setPushOptionCfg: env=" + env + ",delayShow=" + delayShowFlag + ",clickFrom=" + clickGetFrom);
            PushConfig.getPushConfig().setKVMap(context, new HashMap<String, Object>() {{
                put(PUSH_ENVIROMETN, env);
                put(PUSH_DELAY_SHOW_FLAG, delayShowFlag);
                put(PUSH_CLICK_FROM_SERVICE, clickGetFrom);
            }});
            return 0;
        } else {
            PushLog.log(TAG, "- setPushOptionCfg: not in main process");
            return 1;
        }
    }

    /**
     * Parses the fixed notify URI on every call instead of keeping one instance.
     */
    public static Uri getUri() {
        return Uri.parse("ypush://com.yy.push/notify");
    }
    /**
     * Only this setter changes the static flag read by getYYTokenCallBackFlag.
     */
    public static void setYYTokenCallBackFlag(boolean flag) {
        mYYCallBackFlag = flag;
    }

    public static boolean getYYTokenCallBackFlag() {
        return mYYCallBackFlag;
    }

    /**
     * Fixed action name with no package prefix, unlike the value built by getPushServiceAction.
     */
    public static String getPushMgrTokenReceiverAction() {
        return "PushMgrTokenReceiverAction";
    }
}
