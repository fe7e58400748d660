/*
 * Builds the SDK options and app options, installs a new HiidoExecutor as the SDK's executor, and
 * registers an OAID callback that finishes its work on the main thread. It then initializes the
 * SDK, starts a session, applies A/B parameters and the stored privacy consent. The whole sequence
 * sits in one catch of Throwable, so a failure is logged and startup goes on.
 */
package com.yy.dorlania.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yy.dorlania.init.AppStartPermission;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.controller.OaidController;
import com.yy.hiidostatis.defs.listener.ActAdditionListener;
import com.yy.luoxi.privacy.AfterOaidEvent;
import com.yy.mobile.baseapi.AppId;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.rxbus.RxBus;
import com.yy.mobile.stat.HiidoConfig;
import com.yy.mobile.util.AppMetaDataUtil;
import com.yy.mobile.util.IdentifyIdUtils;
import com.yy.mobile.util.MiscUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.utils.StringUtils;

public class HiidoStatisticHelper {
    private static final String TAG = "HiidoStatisticHelper";
    /**
     * 保存配置的key
     */
    public static final String SETTINGS_PREF_NAME = "hiido_statistic_settings";
    /**
     * 输入服务器地址的key
     */
    public static final String SERVER_INPUT_KEY = "input_hiido_statistic_server";

    /**
     * 默认使用的测试服务器地址
     */
    public static String serverUrl = "https://datatest.stats.example/c.gif";

    /**
     * Returns the same value that init passes as both the app id and the app key.
     */
    public static String getAppId() {
        return AppId.INSTANCE.getApiBaseUrl();
    }

    /**
     * 初始化hido
     */
    @SuppressLint("CheckResult")
    public static void init(Context context, OnStatisListener statisListener, ActAdditionListener actAdditionListener, String testServerUrl, String defaultChannel) {
        try {
            HiidoSDK.Options options = new HiidoSDK.Options();
            // A non-empty URL switches to server mode 0 with that test server. Null or empty keeps
            // the default options.
            if (!StringUtils.isEmpty(testServerUrl)) {
                options.serverMode = 0;
                options.testServer = testServerUrl;
                MLog.logPrintFormat(TAG, "initHiidoSdk testServer and isDebuggable:%s", BasicConfig.getInstance().isDebuggable());
            }

            options.setUseImei(true);
            StatisOption statisOption = new StatisOption();
            AppId appId = AppId.INSTANCE;
            statisOption.setAppId(appId.getApiBaseUrl());
            statisOption.setAppkey(appId.getApiBaseUrl());
            // Falls back to the manifest channel when no channel is given. HiidoManager already
            // passes that same channel.
            if (!StringUtils.isEmpty(defaultChannel)) {
                statisOption.setFrom(defaultChannel);
            } else {
                statisOption.setFrom(AppMetaDataUtil.getChannelId(context));
            }
            statisOption.setVer(VersionUtil.getLocalVer(context).getVersionName());
            MLog.logPrintFormat(TAG, "hiido init version===%s", statisOption.getVer());


            options.crashReport = false;
            // Each init call creates its own executor, so the concurrency count is not shared
            // across calls.
            options.setExecutor(new HiidoExecutor());

            MLog.logInfo(TAG, "setUseOaid");
            options.setUseOaid(false);
            HiidoSDK.instance().setLogEnabled(true);
            AppStartPermission permission = AppStartPermission.INSTANCE;
            // Set to true only when getHasPhonePermission is false and isPermissionGranted is
            // true. For example, if the permission check finished without phone permission, this
            // is true.
            options.setNoPhonePermission(!permission.getHasPhonePermission() && permission.isPermissionGranted());
            options.setOaidInitListener(new OaidController.OaidInitListener() {
                @Override
                public final void onOaidInit(final boolean success, final String oaid, String error) {
                    MLog.logInfo(TAG, "success:" + success + " oaid:" + oaid + " error" + error);
                    // The callback thread is not assumed, so identifier updates and the event are
                    // handled on the main thread.
                    YYTaskExecutor.postToMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            // On success the OAID is stored. On failure an app run is reported
                            // instead. In both cases AfterOaidEvent(true) is posted afterward.
                            if (success) {
                                String oldOaid = IdentifyIdUtils.getOaid();
                                AppStartPermission permission = AppStartPermission.INSTANCE;
                                permission.initFromOaid(oaid);
                                if (!TextUtils.isEmpty(oaid) && !oldOaid.equals(oaid)) {
                                    MLog.logInfo(TAG, "post oaid");
                                }
                                IdentifyIdUtils.setOaid(oaid);
                            } else {
                                HiidoManager.reportAppRun();
                            }
                            RxBus.getDefault().post(new AfterOaidEvent(true));
                        }
                    });
                }
            });
            // The options object is handed over here and is still changed by the setters below.
            HiidoSDK.instance().setOptions(options);

            if (actAdditionListener != null) {
                HiidoSDK.instance().setActAdditionListener(actAdditionListener);
            }

            // 是否使用debug模式
            options.setDebug(BasicConfig.getInstance().isDebuggable());
            // Debug, test mode and logging all follow the build's debuggable flag.
            options.setTestMode(BasicConfig.getInstance().isDebuggable());
            options.setLogEnabled(BasicConfig.getInstance().isDebuggable());
            options.setReportInterval(HiidoConfig.INSTANCE.getReportInterval());

            HiidoSDK.instance().initialize(context, statisOption, statisListener);
            HiidoSDK.instance().startSession(context);
            HiidoSDK.instance().setAbtestParams(HiidoConfig.INSTANCE.getAbtestParams());
            // Runs after initialize and startSession, so the SDK is enabled or disabled according
            // to the stored privacy choice.
            HiidoManager.setUserAgreed(MiscUtils.isPrivacyAllowed());

            MiscUtils.isPrivacyAllowed();
            HiidoSDK.instance().getHdid(BasicConfig.getInstance().getAppContext());
        } catch (Throwable e) {
            // Logged to both Android log and MLog. The error is not rethrown.
            Log.e(TAG, "hiidoStatis", e);
            MLog.logExceptionError(TAG, e);
        }
    }

}
