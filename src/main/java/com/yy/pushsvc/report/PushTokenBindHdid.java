/*
 * Collects third-party push tokens by channel, tracks whether the server has acknowledged each
 * one, and posts the unacknowledged ones, along with app and device fields, to a report endpoint
 * over HTTPS. doReportTask loads identity fields and any tokens stored in the database, then
 * schedules the task. addThridpartToken adds or replaces one token and schedules the task.
 * tryUploadDeviceInfoToPushServerByHttp schedules it again while any token is still unsent. The
 * scheduled PushTokenBindHdidTask fills in the shared request body, marks echoed types as
 * uploaded, stores a returned tokenID and emits start, success and failure statistics events. The
 * singleton's state is shared between callers and pool threads, so it lives in concurrent maps and
 * volatile fields.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.base.PushTaskCondition;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.base.TokenUploadState;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AesUtils;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;
import tv.athena.util.encode.MD5Utils;

public class PushTokenBindHdid {
    private static final String TAG = "PushTokenBindHdid";
    /**
     * Set by doReportTask and read by the task for the "hdid" request parameter and the yyToken
     * lookup, so doReportTask must run before a task submits with a real value.
     */
    private static String mHdid;
    /**
     * Request path appended to the host returned by PushHostCreator.getReportHost.
     */
    private static final String urlPath = "/push/ReportThirdToken";
    private PushDBHelper mDBHelper;
    /**
     * Channel mask to token and acknowledged flag. Entries are replaced rather than mutated, which
     * lets doSubmit use a conditional replace to mark an entry uploaded.
     */
    private ConcurrentHashMap<Integer, TokenUploadState> mThirdPartyTokenMap = new ConcurrentHashMap<>();
    /**
     * Channel name to mask. Lookups are exact and case-sensitive, so a system token is tracked
     * only when Build.MANUFACTURER matches a key here character for character.
     */
    private ConcurrentHashMap<String, Integer> mKeymap = new ConcurrentHashMap<>();
    /**
     * Starts from CommonHelper.getYYToken and is overwritten when the server returns a different
     * non-empty tokenID.
     */
    private volatile String yyToken = "";
    private volatile String thirdTokenForNons = "";
    private volatile String systemToken = "";

    /**
     * One request body shared by every task. setReportValue fills the base fields, and doSubmit
     * overwrites tokenID and thirdToken before each post.
     */
    private volatile JSONObject mJsonData;
    private static final PushTokenBindHdid instance = new PushTokenBindHdid();
    /**
     * Fixed when the class loads, so reportVer changes on every new process even if the device id
     * and tokens stay the same.
     */
    private static final long lifeCycleVersion = System.currentTimeMillis();

    private static boolean mIsTest = false;
    /**
     * Selects PushHttpUtil.post when true and postUseSystem when false. It is also sent in
     * statistics events as "1" or "0".
     */
    private static boolean mUseCronet = true;//http上传
    /**
     * Once true, later doReportTask calls return early. addThridpartToken clears it for any known
     * type, so the next doReportTask reloads and reschedules.
     */
    private static volatile boolean isNeedUploadDeviceInfo = false;
    private static String TOKEN_START_REPORT = "TokenStartReport";
    private static String TOKEN_REPORT_SUCCESS = "TokenReportSuccess";

    /**
     * Fills the name-to-mask table used by every lookup. The value 0 is not matched by the event
     * helpers, so it never produces a start or success event.
     */
    private PushTokenBindHdid() {
        mKeymap.put("Xiaomi", 1);
        mKeymap.put("HUAWEI", 2);
        mKeymap.put("Umeng", 4);
        mKeymap.put("Meizu", 16);
        mKeymap.put("OPPO", 32);
        mKeymap.put("vivo", 64);
        mKeymap.put("HONOR", 89);
        mKeymap.put("FCM", 128);
        mKeymap.put("yypush", 0);
        mJsonData = new JSONObject();
    }

    /**
     * Synchronized so concurrent scheduling calls do not interleave. The task runs first after 100
     * ms and then every 5000 ms until the condition reports completion.
     */
    private synchronized void execReportTask(Context context) {
        PushTokenBindHdidTask task = new PushTokenBindHdidTask(context);
        PushTaskCondition condition = new PushTaskCondition() {

            @Override
            public boolean isTaskComplete(Object result) {
                // The static counter is shared by every task scheduled here and is checked before
                // it is incremented. For example, after six failing checks it reaches 6, and the
                // seventh check returns true without looking at the result.
                if (tryCount > 5) return true;//多次失败后就不再上报了 app 重启后再尝试
                tryCount++;
                // The result is the Integer from call(), so only REPORT_SUCCESS (0) ends the
                // repetition early.
                return result.equals(0);
            }
        };
        PushThreadPool.getPool().addScheduledTask(TAG + tryCount, task, 100, 5000, TimeUnit.MILLISECONDS, condition);
    }

    private static int tryCount = 0;

    public static PushTokenBindHdid getInstance() {
        return instance;
    }

    /**
     * True when AppPackageUtil reports support for any one of the listed vendor push services.
     */
    private boolean isHasSysSupport(Context context) {
        return AppPackageUtil.isSupportHms(context) || AppPackageUtil.isSupportHonor(context)
                || AppPackageUtil.isSupportMipush(context) || AppPackageUtil.isSupportOpush(context)
                || AppPackageUtil.isSupportMeizuPush(context) || AppPackageUtil.isSupportVivoPush(context);
    }

    //本地id_进程启动时间_三方token md5，这几个字段出现变化或每新起一个进程都会得到新的上报版本
    private String makeReportVersion(String localId, String Tokenstr) {
        String deviceId = localId;
        long version = lifeCycleVersion;
        String tokenStr = Tokenstr;
        // For example, localId "abc" gives "abc-<process load millis>-<MD5 of the token array
        // string>".
        return deviceId + "-" + version + "-" + MD5Utils.getStringMd5(tokenStr);
    }

    //从数据库读取三方token并放入待上报列表
    private void saveThirdPartyTokenToMapFromDb(Context context) {
        // The database is read only while the in-memory value is empty, so a token already given
        // to addThridpartToken is not replaced by an older stored one.
        if (thirdTokenForNons.isEmpty()) {
            if (mDBHelper.hasStrKey("DBKeyThirdPartyUmengToken")) {
                thirdTokenForNons = mDBHelper.getStrVal("DBKeyThirdPartyUmengToken");
            }
            if (!thirdTokenForNons.isEmpty()) {
                // Stored tokens are inserted as not uploaded, so each new process sends them
                // again.
                mThirdPartyTokenMap.put(mKeymap.get("Umeng"), new TokenUploadState(thirdTokenForNons, false));
                PushLog.log(TAG, ".saveThirdPartyTokenToMapFromDb get third token from db");
            }
        }
        if (TextUtils.isEmpty(systemToken)) {
            // If the manufacturer string has no entry in mKeymap, the stored token still lands in
            // systemToken but is not queued for upload.
            String brand = Build.MANUFACTURER;
            if (mDBHelper.hasStrKey("DBKeyThirdPartyPushToken")) {
                systemToken = mDBHelper.getStrVal("DBKeyThirdPartyPushToken");
            }
            // A stored system token is queued only when some vendor push service is supported.
            // Otherwise it is only logged.
            if (!TextUtils.isEmpty(systemToken) && isHasSysSupport(context)) {
                PushLog.log(TAG, ".saveThirdPartyTokenToMapFromDb get sys token from db,MANUFACTURER=" + brand + ",token=" + systemToken);
                if (mKeymap.get(brand) != null) {
                    TokenUploadState systemItem = new TokenUploadState(systemToken, false);
                    mThirdPartyTokenMap.put(mKeymap.get(brand), systemItem);
                }
            } else {
                PushLog.log(TAG, ".saveThirdPartyTokenToMapFromDb unfit sys token,MANUFACTURER=" + brand + ",token=" + systemToken);
            }
        }
    }

    private void setReportValue(Context context) {
        try {
            PushLog.log(TAG, ".setReportValue");
            // These locals shadow the fields of the same names. The static mHdid and the field
            // mDBHelper are already set by doReportTask before this call.
            String mHdid = DeviceProxy.getHdid(context);
            PushDBHelper mDBHelper = PushDBHelper.getInstance(context);
            // The string form of every stored token is hashed into reportVer, so a change to any
            // stored token yields a new version.
            JSONArray arr = mDBHelper.getAllToken();
            String appKey = String.valueOf(AppPackageUtil.getAppKey(context));
            String tokenId = yyToken;
            String ticket = AppPackageUtil.getAccountTicket(context);
            String sdkVersion = String.valueOf(CommonHelper.getVersion());
            String appVersion = CommonHelper.getAppVer(context);
            String hdid = mHdid;
            String reportVersion = makeReportVersion(mHdid, arr.toString());
            String term = "1";
            String cuid = "";

            // On a JSONException, the fields put before the failing call stay in mJsonData and the
            // rest keep their earlier values.
            mJsonData.put("appID", appKey);
            mJsonData.put("tokenID", tokenId);
            mJsonData.put("ticket", ticket);
            mJsonData.put("sdkVer", sdkVersion);
            mJsonData.put("appVer", appVersion);
            mJsonData.put("hdid", hdid);
            mJsonData.put("reportVer", reportVersion);
            mJsonData.put("term", term);

            JSONObject extra = new JSONObject();
            extra.put("cuid", cuid);
            mJsonData.put("extra", extra);
            // The manufacturer is sent encrypted with AesUtils.aesEncrypt rather than as plain
            // text.
            mJsonData.put("br", AesUtils.aesEncrypt(Build.MANUFACTURER));
        } catch (JSONException e) {
            PushLog.log(TAG, ".setReportValue exception:" + e.getMessage());
        }
    }

    /**
     * Unknown types are only logged. A token equal to the one already stored returns without
     * scheduling. A changed token replaces the old entry as not uploaded and triggers a new task.
     */
    public void addThridpartToken(Context context, String type, String token) {
        PushLog.log(TAG, ".addThirdpartToken type:" + type + ", token:" + token);
        try {
            Integer key = mKeymap.get(type);
            if (key != null) {
                // Clearing the flag lets the next doReportTask run in full again.
                isNeedUploadDeviceInfo = false;
                if (mThirdPartyTokenMap.containsKey(key)) {
                    // A null token causes a NullPointerException in this comparison, which the
                    // catch below logs.
                    if (mThirdPartyTokenMap.get(key) == null || !token.equals(mThirdPartyTokenMap.get(key).getToken())) {
                        PushLog.log(TAG, ".addThirdpartToken token updated, upload again");
                        mThirdPartyTokenMap.remove(key);
                    } else {
                        PushLog.log(TAG, ".addThirdpartToken token already insert");
                        return;
                    }
                }
                // The type compared here goes into thirdTokenForNons. Every other known type goes
                // through the vendor-support check.
                if (type.equals("Umeng")) {
                    thirdTokenForNons = token;
                    TokenUploadState umengItem = new TokenUploadState(thirdTokenForNons, false);
                    mThirdPartyTokenMap.put(key, umengItem);
                } else {
                    // Without vendor support the token is not added, but execReportTask still runs
                    // below. The task then submits only whatever is already in the map.
                    if (!isHasSysSupport(context)) {
                        PushLog.log(TAG, ".addThirdpartyToken none sys support!!");
                    } else {
                        systemToken = token;
                        TokenUploadState item = new TokenUploadState(systemToken, false);
                        mThirdPartyTokenMap.put(key, item);
                    }
                }
                execReportTask(context);
            } else {
                PushLog.log(TAG, ".addThirdpartToken fiter >>type:" + type + ", token:" + token);
            }
        } catch (Exception e) {
            Log.e(TAG, "addThridpartToken: " + e);
        }
    }

    /**
     * Steps run in a fixed order: the database helper and hdid are set first, because yyToken,
     * setReportValue and the database load below depend on them.
     */
    public synchronized void doReportTask(Context context, PushDBHelper pushdb) {
        if (!isNeedUploadDeviceInfo) {
            this.isNeedUploadDeviceInfo = true;
        } else {
            PushLog.log(TAG, ".doReportThiradpartyTokenTask is already upload thirdparty token");
            return;
        }
        // Must be assigned before saveThirdPartyTokenToMapFromDb, which reads it without a null
        // check.
        this.mDBHelper = pushdb;
        mHdid = DeviceProxy.getHdid(context);
        mIsTest = CommonHelper.getTestFlag(context);
        this.yyToken = CommonHelper.getYYToken(context, mHdid);
        setReportValue(context);
        saveThirdPartyTokenToMapFromDb(context);
        // If nothing is queued, no task is scheduled but the flag stays true, so later calls
        // return early until addThridpartToken clears it.
        if (!mThirdPartyTokenMap.isEmpty()) {
            execReportTask(context);
        } else {
            PushLog.log(TAG, ".doReportTask db has no token.");
        }
    }

    public String getSystemToken() {
        return systemToken;
    }

    public String getThirdTokenForNons() {
        return thirdTokenForNons;
    }

    public synchronized boolean isNeedTryUploadTokenToPushServer() {
        return isNeedUploadDeviceInfo;
    }

    /**
     * At most one task is scheduled per call, because the loop breaks at the first unsent entry.
     */
    public void tryUploadDeviceInfoToPushServerByHttp(Context context) {
        PushLog.log(TAG, ".tryUploadDeviceInfoToPushServerByHttp " + mThirdPartyTokenMap.size());
        if (!mThirdPartyTokenMap.isEmpty()) {
            for (Map.Entry<Integer, TokenUploadState> entry : mThirdPartyTokenMap.entrySet()) {
                if (!entry.getValue().getIsUploaded()) {
                    PushLog.log(TAG, ".tryUploadDeviceInfoToPushServerByHttp key=" + entry.getKey() + "val=" + entry.getValue().getToken());
                    execReportTask(context);
                    break;
                } else {
                    PushLog.log(TAG, ".tryUploadDeviceInfoToPushServerByHttp token has already uploaded, tokenType:" + entry.getKey());
                }
            }
        }
    }

    /**
     * An inner class, so each run reads and updates the enclosing singleton's maps, tokens and
     * request body.
     */
    public class PushTokenBindHdidTask implements Callable<Integer> {
        public static final int REPORT_SUCCESS = 0;
        public static final int REPORT_FAILED = 1;
        public static final int REPORT_TIMEOUT = 2;

        private Context mContext;

        /**
         * Snapshot of the tokens this run sent. call() uses it to emit failure events for entries
         * the server did not echo back.
         */
        private ConcurrentHashMap<Integer, TokenUploadState> needReportThirdPartyTokenMap;

        private JSONObject mResponseContent;

        private String responseContent; // API返回结果,可用作Hiido的fatal info
        private int mReportState;
        private String mPkgName;
        private String uploadFailReason;

        public PushTokenBindHdidTask(Context context) {
            mContext = context;
            mPkgName = context.getPackageName();
            needReportThirdPartyTokenMap = new ConcurrentHashMap<>();
        }

        //组装未上报的三方token并提交，解析服务端返回结果
        private boolean doSubmit() {
            try {
                // Retries the lookup in case yyToken was empty when doReportTask ran.
                if (StringUtil.isNullOrEmpty(yyToken)) {
                    yyToken = CommonHelper.getYYToken(mContext, mHdid);
                }

                JSONArray arr = new JSONArray();

                for (Map.Entry<Integer, TokenUploadState> entry : mThirdPartyTokenMap.entrySet()) {
                    JSONObject tokenJson = new JSONObject();
                    TokenUploadState val = entry.getValue();
                    if (val != null && !val.getIsUploaded()) {//filt out token that already uploaded
                        tokenJson.put("token", val.getToken());
                        tokenJson.put("type", entry.getKey());
                        arr.put(tokenJson);
                        // The sent token is copied so the response handling can tell whether the
                        // live entry changed while the request was in flight.
                        needReportThirdPartyTokenMap.put(entry.getKey(), new TokenUploadState(val.getToken(), false));
                        reportToHiidoStart(entry.getKey());
                    }
                }

                // With nothing to send, an empty map counts as a failure with a reason. A map
                // whose entries are all uploaded counts as success, which ends the scheduled
                // repetition.
                if (arr.length() == 0) {
                    if (mThirdPartyTokenMap.size() == 0) {
                        uploadFailReason = "db has no thirdParty token";
                        return false;
                    } else {
                        PushLog.log(TAG, ".doSubmit all token already uploaded");
                        return true;
                    }
                }
                mJsonData.put("tokenID", yyToken);
                mJsonData.put("thirdToken", arr);

                String report_url = PushHostCreator.getReportHost(mPkgName, mIsTest);
                PushHttpReq req = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, report_url, urlPath, mJsonData.toString())
                        .addParams("hdid", mHdid);
                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + req);
                PushHttpResp response = mUseCronet ? PushHttpUtil.post(mIsTest, req) : PushHttpUtil.postUseSystem(mIsTest, req);
                PushLog.log(TAG, "doSubmit <<< " + response);

                int statusCode = response.statusCode;
                // A non-200 status returns before responseContent is set, so call() keeps the
                // reason recorded here.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    uploadFailReason = "httpStatusCode:" + statusCode + ", reason:" + response.result;
                    return false;
                }
                responseContent = response.result;
                try {
                    mResponseContent = new JSONObject(responseContent);
                    if (mResponseContent.has("thirdToken")) {
                        // The thirdToken value is read as a string and then parsed, so it is
                        // accepted whether the server sends an array or a string holding one.
                        JSONArray thridArr = new JSONArray(mResponseContent.getString("thirdToken"));
                        for (int i = 0; i < thridArr.length(); i++) {
                            JSONObject tokenInfo = (JSONObject) thridArr.get(i);
                            if (tokenInfo.has("type")) {
                                int tokenType = tokenInfo.getInt("type");
                                TokenUploadState value = mThirdPartyTokenMap.get(tokenType);
                                TokenUploadState sent = needReportThirdPartyTokenMap.get(tokenType);
                                // The entry is marked uploaded only when the live token still
                                // equals the sent one. If addThridpartToken replaced it meanwhile,
                                // replace finds a different value and the new token stays unsent.
                                if (value != null && sent != null && TextUtils.equals(value.getToken(), sent.getToken())) {
                                    String tokenId = value.getToken();
                                    mThirdPartyTokenMap.replace(tokenType, value, new TokenUploadState(tokenId, true));
                                    needReportThirdPartyTokenMap.remove(tokenType);
                                    needReportThirdPartyTokenMap.put(tokenType, new TokenUploadState(tokenId, true));
                                }
                                // The success event fires for every type the server echoes, even
                                // when the entry was not marked.
                                reportToHiidoEnd(tokenType);
                            }
                        }
                    }
                    if (mResponseContent.has("resCode")) {
                        int resCode = mResponseContent.getInt("resCode");
                        // A body-level resCode other than 200 fails the run even though the HTTP
                        // status was 200.
                        if (resCode != HttpURLConnection.HTTP_OK) {
                            uploadFailReason = "push server resCode:" + resCode;
                            return false;
                        }
                    }
                    if (mResponseContent.has("tokenID")) {
                        String token = mResponseContent.getString("tokenID");
                        // A new non-empty tokenID is saved both in memory and through
                        // CommonHelper.setYYToken for this hdid.
                        if (!TextUtils.isEmpty(token) && !token.equals(yyToken)) {
                            yyToken = token;
                            CommonHelper.setYYToken(mContext, mHdid, token);
                        } else {
                            PushLog.log(TAG, ".doSubmit has already got yyToken do not need save yyToken");
                        }
                    }
                } catch (Exception e) {
                    uploadFailReason = "doSubmit exception:" + e.getMessage();
                }
                PushLog.log(TAG, "doSubmit result content:" + responseContent);
                if (responseContent != null && !responseContent.isEmpty()) {
                    return true;
                }
                uploadFailReason = "responseContent is null or empty mStatusCode:" + statusCode;
                return false;
            } catch (Exception ex) {
                uploadFailReason = "dosubmit final exception:" + ex.toString();
                PushLog.log(TAG, ".doSubmit exception:" + ex);
                return false;
            }
        }

        /**
         * Maps a channel mask to its success event by comparing it with mKeymap values. A mask
         * with no match, such as 0, sends nothing.
         */
        private void reportToHiidoEnd(int channel) {
            String eventID = null;
            if (mKeymap.get("Umeng").equals(channel)) {
                eventID = "report_upush_token_success";
            } else if (mKeymap.get("Xiaomi").equals(channel)) {
                eventID = "report_xiaomi_token_success";
            } else if (mKeymap.get("HUAWEI").equals(channel)) {
                eventID = "report_huawei_token_success";
            } else if (mKeymap.get("Meizu").equals(channel)) {
                eventID = "report_meizu_token_success";
            } else if (mKeymap.get("OPPO").equals(channel)) {
                eventID = "report_oppo_token_success";
            } else if (mKeymap.get("vivo").equals(channel)) {
                eventID = "report_vivo_token_success";
            } else if (mKeymap.get("HONOR").equals(channel)) {
                eventID = "report_honor_token_success";
            } else if (mKeymap.get("FCM").equals(channel)) {
                eventID = "report_fcm_token_success";
            }
            if (!StringUtil.isNullOrEmpty(eventID)) {
                PushReporter.getInstance().reportThirdTokenEventToHiido(eventID, TOKEN_REPORT_SUCCESS, mUseCronet);
            }
        }

        /**
         * Same mask-to-event matching as reportToHiidoEnd, but for the start event sent when a
         * token enters the request.
         */
        private void reportToHiidoStart(int channel) {
            String eventID = null;
            if (mKeymap.get("Umeng").equals(channel)) {
                eventID = "report_upush_token";
            } else if (mKeymap.get("Xiaomi").equals(channel)) {
                eventID = "report_xiaomi_token";
            } else if (mKeymap.get("HUAWEI").equals(channel)) {
                eventID = "report_huawei_token";
            } else if (mKeymap.get("Meizu").equals(channel)) {
                eventID = "report_meizu_token";
            } else if (mKeymap.get("OPPO").equals(channel)) {
                eventID = "report_oppo_token";
            } else if (mKeymap.get("vivo").equals(channel)) {
                eventID = "report_vivo_token";
            } else if (mKeymap.get("HONOR").equals(channel)) {
                eventID = "report_honor_token";
            } else if (mKeymap.get("FCM").equals(channel)) {
                eventID = "report_fcm_token";
            }
            if (!StringUtil.isNullOrEmpty(eventID)) {
                PushReporter.getInstance().reportThirdTokenEventToHiido(eventID, TOKEN_START_REPORT, mUseCronet);
            }
        }

        @Override
        public Integer call() {
            uploadFailReason = "uploadInitState";
            // REPORT_TIMEOUT is overwritten on both branches below, so call() itself returns only
            // 0 or 1.
            mReportState = REPORT_TIMEOUT;
            if (doSubmit()) {
                mReportState = REPORT_SUCCESS;
            } else {
                mReportState = REPORT_FAILED;
            }
            // From here on, failure events carry the response body as the reason. When no 200
            // response was read, the reason recorded by doSubmit is kept.
            if (responseContent != null) {
                uploadFailReason = responseContent;
            }

            // Failure event ids keyed by channel name. ThirdPartyPushType.maskToChannel turns each
            // mask back into a name, and a name missing here is only logged.
            Map<String, String> brandMap = new HashMap<String, String>() {
                {
                    put("Umeng", "report_upush_token_failure");//友盟
                    put("Xiaomi", "report_xiaomi_token_failure");//小米
                    put("HUAWEI", "report_huawei_token_failure");//华为
                    put("HONOR", "report_honor_token_failure");//荣耀
                    put("Meizu", "report_meizu_token_failure");//魅族
                    put("OPPO", "report_oppo_token_failure");//oppo
                    put("vivo", "report_vivo_token_failure");//vivo
                    put("FCM", "report_fcm_token_failure");//fcm
                }
            };
            // Only tokens sent in this run and not acknowledged produce failure events. When
            // doSubmit returned before building a request, this map is empty and none are sent.
            for (Map.Entry<Integer, TokenUploadState> entry : needReportThirdPartyTokenMap.entrySet()) {
                if (!entry.getValue().getIsUploaded()) {//report failed events which not upload success
                    int tokenType = entry.getKey();
                    String channel = ThirdPartyPushType.maskToChannel(tokenType);
                    String eventID = brandMap.get(channel);
                    if (!StringUtil.isNullOrEmpty(eventID)) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido(eventID, uploadFailReason, mUseCronet);
                    } else {
                        KLog.i(TAG, "report failed! brand not found mask " + tokenType);
                    }
                }
            }
            // One overall event per run. Failures carry the fixed code "401" and the final reason,
            // and both outcomes send the cronet flag as "1" or "0".
            if (mReportState == REPORT_SUCCESS) {
                PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(),
                        "PushDeviceinfoResByHttpEventId", mUseCronet ? "1" : "0", yyToken);
            } else {
                PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(),
                        "PushDeviceinfoResByHttpEventId", mUseCronet ? "1" : "0", "401", uploadFailReason, yyToken);
            }
            // Fed to the PushTaskCondition in execReportTask, where 0 stops the repetition.
            return mReportState;
        }
    }
}
