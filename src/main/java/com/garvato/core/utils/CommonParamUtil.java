/*
 * Builds the shared request parameter set attached to business HTTP calls from OS, device, app
 * version, channel, network, operator and login data. A single static ParamValues, created on the
 * first build, caches os, OS version, model, SDK version, channel and app version, so each build
 * fills only fields that are still null or empty and reuses the rest. Both builders strip
 * privacy-related parameters as their final step. If any step throws, they log it and return the
 * parameters added up to that point. The other helpers turn operator and network lookups into
 * names or numeric codes.
 */
package com.garvato.core.utils;

import android.os.Build;
import android.text.TextUtils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DefaultRequestParam;
import com.yy.mobile.http.RequestParam;
import com.yy.mobile.util.AppMetaDataUtil;
import com.yy.mobile.util.AppidPlatform;
import com.yy.mobile.util.MiscUtils;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.TelephonyUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;

public class CommonParamUtil {
    private static final String logTag = "CommonParamUtil";
    /**
     * Shared across both builders for the whole process; once a field is filled it is not looked
     * up again.
     */
    private static ParamValues paramValues;

    public CommonParamUtil() {
    }

    /**
     * A null or empty input yields "" without calling encodeValue, so an unknown OS version or
     * carrier name is sent as an empty value.
     */
    public static String encodeParam(final String originValue) {
        return TextUtils.isEmpty(originValue) ? "" : MiscUtils.encodeValue(originValue);
    }

    /**
     * 业务接口通用请求参数
     */
    @Deprecated
    public static RequestParam buildLegacyParams() {
        // Created before the try block so that the catch block can still return whatever was added
        // before the failure.
        DefaultRequestParam commonParams = new DefaultRequestParam();
        try {
            if (paramValues == null) {
                paramValues = new ParamValues();
            }

            if (paramValues.os == null || paramValues.os.isEmpty()) {
                paramValues.os = "android";
            }

            commonParams.addParam("os", paramValues.os);
            if (paramValues.osVersion == null || paramValues.osVersion.isEmpty()) {
                paramValues.osVersion = Build.VERSION.RELEASE;
            }

            // The OS version goes out encoded under key y25, while os and model are added as plain
            // values in this legacy set.
            commonParams.addParam("y25", encodeParam(paramValues.osVersion));
            commonParams.addParam("appVersion", paramValues.getAppVersion());
            commonParams.addParam("version", paramValues.getAppVersion());
            // Both codes are recomputed on every build rather than cached, so they reflect the
            // current network.
            commonParams.addParam("ispType", String.valueOf(getIspType()));
            commonParams.addParam("netType", String.valueOf(getNetType()));
            if (paramValues.model == null || paramValues.model.isEmpty()) {
                paramValues.model = getModel();
            }

            commonParams.addParam("model", paramValues.model);
            commonParams.addParam("channel", paramValues.getChannel());
            commonParams.addParam("market", paramValues.getChannel());
            if (paramValues.sdkVersion == null || paramValues.sdkVersion.isEmpty()) {
                paramValues.sdkVersion = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).getVersionName();
            }

            commonParams.addParam("sdkVersion", paramValues.sdkVersion);
            commonParams.addParam("hdid", getHdid());
            commonParams.addParam("appid", AppidPlatform.getYyAppId());
            commonParams.addParam("ticket", LoginUtil.getOtp());
            commonParams.addParam("y19", encodeParam(TelephonyUtils.getCarrierName()));
            // Runs after every key has been added, so the removal sees the complete set.
            MiscUtils.removePrivacyParams(commonParams);
            return commonParams;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable("CommonParamUtil", "[alden] getAuthCore null", e);
            // The caller gets a partial parameter set with no error signal other than the log
            // entry.
            return commonParams;
        }
    }

    /**
     * Differs from the legacy builder by also adding the encoded os as y12, sending the model only
     * in encoded form as y11 instead of a plain model key, and adding yv with value 1.
     */
    public static RequestParam buildCommonParams() {
        DefaultRequestParam commonParams = new DefaultRequestParam();
        try {
            if (paramValues == null) {
                paramValues = new ParamValues();
            }

            if (paramValues.os == null || paramValues.os.isEmpty()) {
                paramValues.os = "android";
            }

            commonParams.addParam("y12", MiscUtils.encodeValue(paramValues.os));
            if (paramValues.os == null || paramValues.os.isEmpty()) {
                paramValues.os = "android";
            }

            commonParams.addParam("os", paramValues.os);
            if (paramValues.osVersion == null || paramValues.osVersion.isEmpty()) {
                paramValues.osVersion = Build.VERSION.RELEASE;
            }

            commonParams.addParam("y25", encodeParam(paramValues.osVersion));
            commonParams.addParam("appVersion", paramValues.getAppVersion());
            commonParams.addParam("version", paramValues.getAppVersion());
            commonParams.addParam("ispType", String.valueOf(getIspType()));
            commonParams.addParam("netType", String.valueOf(getNetType()));
            if (paramValues.model == null || paramValues.model.isEmpty()) {
                paramValues.model = getModel();
            }

            commonParams.addParam("y11", MiscUtils.encodeValue(paramValues.model));
            commonParams.addParam("channel", paramValues.getChannel());
            commonParams.addParam("market", paramValues.getChannel());
            if (paramValues.sdkVersion == null || paramValues.sdkVersion.isEmpty()) {
                paramValues.sdkVersion = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).getVersionName();
            }

            commonParams.addParam("sdkVersion", paramValues.sdkVersion);
            commonParams.addParam("hdid", getHdid());
            commonParams.addParam("appid", AppidPlatform.getYyAppId());
            commonParams.addParam("yv", "1");
            commonParams.addParam("ticket", LoginUtil.getOtp());
            // The carrier value comes from TelephonyUtils, not from this class's getCarrierName.
            commonParams.addParam("y19", encodeParam(TelephonyUtils.getCarrierName()));
            MiscUtils.removePrivacyParams(commonParams);
            return commonParams;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable("CommonParamUtil", "[alden] getAuthCore null", e);
            return commonParams;
        }
    }

    public static String getHdid() {
        return MiscUtils.getHdid();
    }

    /**
     * Compares the operator code from NetworkUtils against CMCC, UNICOM and CTL, returning a fixed
     * string for each and a fallback string for any other code.
     */
    public static String getCarrierName() {
        String type = NetworkUtils.getOperator(BasicConfig.getInstance().getAppContext());
        if (type.equals("CMCC")) {
            return "\u4e2d\u56fd\u79fb\u52a8";
        } else if (type.equals("UNICOM")) {
            return "\u4e2d\u56fd\u8054\u901a";
        } else {
            return type.equals("CTL") ? "\u4e2d\u56fd\u7535\u4fe1" : "\u672a\u77e5";
        }
    }

    /**
     * Returns 4 both when privacy is not allowed and when the operator is unrecognised; otherwise
     * CMCC gives 1, UNICOM 2 and CTL 3. For example, with privacy allowed and operator "UNICOM",
     * the result is 2.
     */
    public static int getIspType() {
        if (!MiscUtils.isPrivacyAllowed()) {
            return 4;
        } else {
            String type = NetworkUtils.getOperator(BasicConfig.getInstance().getAppContext());
            if (type.equals("CMCC")) {
                return 1;
            } else if (type.equals("UNICOM")) {
                return 2;
            } else {
                return type.equals("CTL") ? 3 : 4;
            }
        }
    }

    public static String getNetworkName() {
        return NetworkUtils.getNetworkName(BasicConfig.getInstance().getAppContext());
    }

    public static int getNetType() {
        // A network type of 1 from NetworkUtils maps to 2, and every other value maps to 1.
        return NetworkUtils.getNetworkType(BasicConfig.getInstance().getAppContext()) == 1 ? 2 : 1;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static long getLoginTime() {
        // Returns the value of LoginUtil.getLoggedUid.
        return LoginUtil.getLoggedUid();
    }

    /**
     * The builders fill os, osVersion, model and sdkVersion directly, while channel and appVersion
     * are loaded on demand by their getters.
     */
    public static class ParamValues {
        public String os;
        public String osVersion;
        public String appVersion;
        public String model;
        public String channel;
        public String sdkVersion;

        /**
         * Reads the channel from app metadata whenever the cached value is null or empty, so an
         * empty result is looked up again on each call.
         */
        public final String getChannel() {
            if (TextUtils.isEmpty(this.channel)) {
                this.channel = AppMetaDataUtil.getChannel(BasicConfig.getInstance().getAppContext());
            }

            return this.channel;
        }

        /**
         * Same on-demand pattern as getChannel, using the version name of the installed app.
         */
        public final String getAppVersion() {
            if (TextUtils.isEmpty(this.appVersion)) {
                this.appVersion = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).getVersionName();
            }

            return this.appVersion;
        }
    }
}
