/*
 * Checks a remote service for a newer offline login H5 package and installs it in the background.
 * loadLoginLastInfo runs a chain of steps on a ThreadPoolMgr executor: fetch the package info,
 * compare its MD5 with the one cached by SharedPreferencesHelper, download the zip, verify its
 * MD5, unzip it to a temporary directory to read tag.json, check that it is newer than what is
 * installed, then unzip it to the live directory and save the updated info. Each step returns
 * early on failure, leaving the previously saved info in place. Three of the steps report a result
 * code and elapsed time through HiidoManager, and compareLocalAndPlatform supplies the createTime
 * check used when nothing has been saved yet.
 */
package com.yy.torlenor.update;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;
import com.yy.torlenor.entity.LoginLastInfo;
import com.yy.torlenor.hiido.HiidoManager;
import com.yy.torlenor.http.HttpManager;
import com.yy.torlenor.jni.AuthCore;
import com.yy.torlenor.utils.Global;
import com.yy.torlenor.utils.MD5Util;
import com.yy.torlenor.utils.SharedPreferencesHelper;
import com.yy.torlenor.utils.ThreadPoolMgr;
import com.yy.torlenor.utils.ZipUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * Single-constant enum, so INSTANCE is the only instance, and it holds no state besides the log
 * tag.
 */
public enum H5UpdateManager {
    INSTANCE;

    private String TAG = "udbAuth-H5UpdateManager";

    /**
     * Step names sent as the first element of each HiidoManager event parameter array, followed by
     * the elapsed time of that step.
     */
    public static final String requestLoginLastInfo = "requestLoginLastInfo";
    public static final String downloadLoginLastInfoH5 = "downloadLoginLastInfoH5";
    public static final String decompressH5ZipFile = "decompressH5ZipFile";

    /**
     * Returns true only when the createTime in other is strictly greater than the one in content,
     * so local 1000 and platform 1200 gives true while equal values give false. Both strings must
     * be JSON objects with a numeric createTime; a parse error or missing key is caught and yields
     * false, which the caller treats as no update.
     */
    public boolean compareLocalAndPlatform(String content, String other) {

        try {
            JSONObject LocalJsonObject = new JSONObject(content);
            long localCreateTime = LocalJsonObject.getLong("createTime");

            JSONObject PlatformJsonObject = new JSONObject(other);
            long platformCreateTime = PlatformJsonObject.getLong("createTime");
            return platformCreateTime > localCreateTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadLoginLastInfo() {
        // All network, file and unzip work runs on the shared executor, so the method returns at
        // once and no caller learns the outcome; the only lasting effect is the info saved at the
        // end.
        ThreadPoolMgr.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isDefault = true;
                String resCode = "0";
                long begin = AuthCore.getCurrentMicrosecond();
                String result = HttpManager.INSTANCE.loadLoginLastInfo();
                KLog.debug(TAG, "1-loadLoginLastInfo result: " + result);
                // Elapsed time is measured with AuthCore.getCurrentMicrosecond, and String.format
                // turns it into a decimal string for the event.
                long time = (AuthCore.getCurrentMicrosecond() - begin);// 耗时

                if (!TextUtils.isEmpty(result)) { // 非默认未登陆页面
                    isDefault = false;
                    resCode = "-1";
                }

                // The first event is reported before the early return, so an empty response is
                // still logged, with code "0", and a non-empty one with "-1".
                HiidoManager.reportLoginEvent(IAuthLoginCommonCallback.AuthType.onLoginLastInfoEvent.setResCode(resCode)
                        , new String[]{requestLoginLastInfo, String.format("%s", time)});

                if (isDefault) {
                    KLog.debug(TAG, "2-loadLoginLastInfo result is null");
                    return;
                }

                LoginLastInfo gson = null;
                try {
                    gson = new Gson().fromJson(result, LoginLastInfo.class);
                } catch (Exception e) {
                    KLog.d(TAG, "LoginLastInfo fromJson error:" + e.getMessage());
                    return;
                }

                // Gson can return null, and the md5 is required because it is checked against the
                // downloaded zip further down.
                if (gson == null || TextUtils.isEmpty(gson.getMd5())) {
                    KLog.debug(TAG, "3-loadLoginLastInfo fromJson is null");
                    return;
                }

                // cacheMd5 stays empty when nothing has been saved yet, and saveLoginLastInfo is
                // kept for the version checks further down.
                String cacheMd5 = "";
                LoginLastInfo saveLoginLastInfo = SharedPreferencesHelper.INSTANCE.getLoginLastInfo();
                if (saveLoginLastInfo != null) {
                    cacheMd5 = saveLoginLastInfo.getMd5();
                }

                KLog.debug(TAG, "4-saveLoginLastInfo cacheMd5: " + cacheMd5);
                if (!gson.needUpdate(cacheMd5)) {
                    KLog.debug(TAG, "5-downloadLoginLastInfoH5 not needUpdate");
                    return;
                }

                long begin2 = AuthCore.getCurrentMicrosecond();
                String filePath = ZipUtils.DEFAULT_SOURCE_TEMP_SOURCE;
                // The zip lands in the temporary source directory as artifacts.zip, which the
                // following lines read back.
                boolean result2 = HttpManager.INSTANCE.downloadLoginLastInfoH5(filePath, gson.getUrl());
                KLog.debug(TAG, "6-downloadLoginLastInfo:" + result2);
                long time2 = (AuthCore.getCurrentMicrosecond() - begin2);// 耗时
                HiidoManager.reportLoginEvent(IAuthLoginCommonCallback.AuthType.onLoginLastInfoEvent.setResCode(result2 ? "0" : "-1")
                        , new String[]{downloadLoginLastInfoH5, String.format("%s", time2)});

                if (!result2) {
                    return;
                }

                File zipFile = new File(filePath, "artifacts.zip");
                String zipmd5 = MD5Util.getMD5FromFile(zipFile);
                KLog.debug(TAG, "7-compareMd5 zipmd5: " + zipmd5 + ",platformMd5:" + gson.getMd5());
                // The downloaded file must hash to the md5 from the platform info; a mismatch
                // stops the run before anything is unzipped.
                if (!TextUtils.equals(gson.getMd5(), zipmd5)) {
                    return;
                }

                long begin3 = AuthCore.getCurrentMicrosecond();
                String localPath = ZipUtils.DEFAULT_SOURCE_TEMP_TARGET;
                // The first unzip goes to a temporary target, so tag.json can be read and checked
                // before the live directory is touched.
                boolean unzip = ZipUtils.decompressFile(localPath, filePath + "artifacts.zip");
                KLog.debug(TAG, "8-decompressFile:" + unzip);
                long time3 = (AuthCore.getCurrentMicrosecond() - begin3);// 耗时
                HiidoManager.reportLoginEvent(IAuthLoginCommonCallback.AuthType.onLoginLastInfoEvent.setResCode(unzip ? "0" : "-1")
                        , new String[]{decompressH5ZipFile, String.format("%s", time3)});

                if (!unzip) {
                    return;
                }

                String platformVersionInfo = ZipUtils.readZipVersionInfo(localPath, "tag.json");
                KLog.debug(TAG, "9-readZipVersionInfo: " + platformVersionInfo);
                if (TextUtils.isEmpty(platformVersionInfo)) {
                    return;
                }

                KLog.debug(TAG, "10-saveLoginLastInfo == null");
                // 上次没有更新本地包，对比H5包的版本号和H5平台上的版本号。
                if (saveLoginLastInfo == null) {
                    // With no saved info, the package is compared with the H5 version shipped
                    // inside the app, and the run goes on only when the platform createTime is
                    // strictly newer.
                    String context = ZipUtils.readH5InnerVersionInfo(Global.getContext());
                    // 本地包创建时间小于云控平台的时间，那就继续走更新逻辑
                    boolean isThan = compareLocalAndPlatform(context, platformVersionInfo);
                    KLog.debug(TAG, "11-innerVersionInfo:" + context
                            + ",platformVersionInfo:" + platformVersionInfo
                            + ", compareLocalAndPlatform:" + isThan);

                    if (!isThan) {// 更新的包比本地包的小，不更新
                        return;
                    }
                }

                // 为空说明本地不存在更新包，可以直接更新
                // 如果为空直接进入下一步，然后解压到本地
                boolean isNewH5 = true;
                // With saved info, the decision is left to LoginLastInfo.isNewH5 on the tag.json
                // contents; with none, isNewH5 stays true because the check above already passed.
                if (saveLoginLastInfo != null) {
                    isNewH5 = saveLoginLastInfo.isNewH5(platformVersionInfo);
                }
                KLog.debug(TAG, "12-isNewH5: " + isNewH5);

                if (!isNewH5) {
                    return;
                }

                String localPath2 = ZipUtils.DEFAULT_SOURCE_TARGET;
                // The second unzip of the same verified zip writes into the live target directory.
                boolean unzip2 = ZipUtils.decompressFile(localPath2, filePath + "artifacts.zip");
                KLog.debug(TAG, "13-realDecompressFile:" + unzip2);

                if (!unzip2) {
                    return;
                }

                File file = new File(localPath2 + "output/offline/login_index.html");
                KLog.debug(TAG, "14-realDecompressFile:" + file.getAbsolutePath() + ",exists:" + file.exists());
                // Info is saved only when the expected entry page exists after the unzip;
                // otherwise the old saved info stays in place.
                if (file.exists()) {
                    // createTime is set from the tag.json text and filePath to the entry page
                    // before the object is serialized back to JSON and saved, which makes it the
                    // cache the next run reads.
                    gson.setCreateTime(platformVersionInfo);
                    gson.setFilePath(localPath2 + "output/offline/login_index.html");

                    String info = new Gson().toJson(gson);
                    SharedPreferencesHelper.INSTANCE.saveLoginLastInfo(info);
                    KLog.debug(TAG, "15-saveLoginLastInfo:" + gson.getFilePath());
                }
            }
        });
    }
}
