/*
 * Starts the statistics SDK at app startup. Init builds a uid listener and picks the test server
 * only in debuggable builds. It then hands setup to HiidoStatisticHelper, restores event config,
 * starts a session and optionally turns on verbose SDK logging. Separate helpers report an app run
 * and apply the user's privacy consent.
 */
package com.yy.dorlania.stat;

import android.content.Context;

import com.yy.android.sniper.annotation.trace.TraceMethod;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.gc.stat.YYHiidoEventUtils;
import com.yy.mobile.util.AppMetaDataUtil;
import com.yy.mobile.util.log.Log;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.mobile.util.perf.SharedPreferencesUtils;
import com.yy.sdk.crashreport.ReportUtils;

public class HiidoManager {

    public static final String TAG = "HiidoManager";

    private static boolean initialized;

    @TraceMethod
    public static void init(Context context) {

        MLog.logPrintFormat(TAG, "initHiido debug:%s", BasicConfig.getInstance().isDebuggable());

        // Reads the logged-in uid on each call, so reports follow later logins.
        OnStatisListener statisListener = new OnStatisListener() {
            @Override
            public final long getCurrentUid() {
                return LoginUtil.getLoggedUid();
            }
        };

        boolean testServer = false;
        // Default 2 means debuggable builds use the test server unless the stored setting differs.
        // A test level of 2 for MARK_HI_TEST forces the test server and saves that choice. Release
        // builds always pass null.
        if (BasicConfig.getInstance().isDebuggable()) {
            testServer = CommonPref.getInstance().getInt("HIIDO_ENV_SETTINGS_PREF_KEY", 2) == 2;
            if (2 == Log.getTestLevel("MARK_HI_TEST")) {
                CommonPref.getInstance().putInt("HIIDO_ENV_SETTINGS_PREF_KEY", 2);
                testServer = true;
            }
        }

        MLog.logInfo(TAG, "initHiido useTestServer:" + testServer);
        HiidoStatisticHelper.init(context, statisListener, null, testServer ? HiidoStatisticHelper.serverUrl : null, AppMetaDataUtil.getChannelId(context));
        YYHiidoEventUtils.INSTANCE.restoreConfig();
        HiidoSDK.instance().startSession(context);

        initDetailLog();
        // HiidoStatisticHelper.init catches every Throwable, so this flag means init ran, not that
        // the SDK started successfully.
        initialized = true;
    }

    private static void initDetailLog() {
        // Verbose mode is read from default preferences and is off when the key is missing.
        boolean isOn = SharedPreferencesUtils.getDefaultPreferences().getBoolean("HIIDO_DETAIL_LOG_SETTING", false);
        if (isOn) {
            MLog.logInfo(TAG, "initHiidoDetailLog");
            HiidoSDK.instance().config().setDebug(true).setLogEnabled(true).setUseOaid(false);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void reportAppRun() {
        MLog.logInfo(TAG, "reportAppRun");
        HiidoSDK.instance().reportAppRun();
    }

    public static void setUserAgreed(boolean isUserAgreed) {
        Log.info(TAG, "setUserAgreed isUserAgreed:" + isUserAgreed);

        // The hdid is fetched and given to crash reporting only after consent. The SDK's enabled
        // state follows the consent value either way.
        if (isUserAgreed) {
            ReportUtils.setHdid(HiidoSDK.instance().getHdid(BasicConfig.getInstance().getAppContext()));
        }

        HiidoSDK.instance().setEnabled(isUserAgreed);
    }

}
