/*
 * Holds the short key names that update statistics records use, and sends each record under the
 * one act name ACT. initStat keeps the application context when there is one, so no activity is
 * held. reportStat logs the content before handing it to the statistics SDK. The getters return
 * the same constants as the public fields, for some of the keys.
 */
package com.duowan.appupdatelib.hiido;

import android.content.Context;

import com.duowan.appupdatelib.logs.Logger;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;

/**
 * The update SDK's statistics: the keys of its records and their sending under one act.
 */
public class HiStat {
    public static final String ACT = "mbsdkupdate";

    /**
     * Field names of a record; the values go into a StatisContent under these keys.
     */
    public static final String ruleIdKey = "ruleid";
    public static final String targetVerKey = "tver";
    public static final String sourceVerKey = "sver";
    public static final String upgradeTypeKey = "uptype";
    public static final String stateKey = "state";
    public static final String stageKey = "stage";
    public static final String reasonKey = "reason";
    public static final String urlKey = "url";
    public static final String serverIpKey = "sip";
    public static final String rspCodeKey = "rspcode";
    public static final String reqConsumeKey = "reqtime";
    public static final String downloadConsumeKey = "dltime";
    public static final String mergeConsumeKey = "mgtime";
    public static final String pkgCapacityKey = "pkgsize";

    private static Context context;

    public static void initStat(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void reportStat(StatisContent content) {
        Logger.INSTANCE.d("HiStat", "report " + content);
        // Every record goes under ACT, so all update statistics share one act name.
        HiidoSDK.instance().reportStatisContent(ACT, content);
    }

    public static String getRuleIdKey() {
        return ruleIdKey;
    }

    public static String getTargetVerKey() {
        return targetVerKey;
    }

    public static String getSourceVerKey() {
        return sourceVerKey;
    }

    public static String getUpgradeTypeKey() {
        return upgradeTypeKey;
    }

    public static String getStateKey() {
        return stateKey;
    }

    public static String getStageKey() {
        return stageKey;
    }

    public static String getReasonKey() {
        return reasonKey;
    }

    public static String getMergeConsumeKey() {
        return mergeConsumeKey;
    }
}
