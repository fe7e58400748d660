/*
 * Extends the base environment with debug-tunable settings for the push environment, web mode,
 * video upload DNS and retries, camera capture and recording, beauty-filter tips frame rate, live
 * minimum bitrate and encode preset. It also offers a logged pass-through to EnvUriSetting. Each
 * getter reads a CommonPref override only in debuggable builds and otherwise returns a hard-coded
 * default. Each setter writes only in debuggable builds, so in other builds it does nothing. Enum
 * settings are stored as ordinals and bounds-checked when read. initInstance must run before
 * BaseEnv.getInstance will return an Env.
 */
package com.yy.mobile.core.env;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.env.EnvUriSetting;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;

public class Env extends BaseEnv {
    private static final String TAG = "Env";

    //公共方法
    public static Env initInstance() {
        // Replaces the shared instance only when it is not already an Env, so repeated calls
        // return the same object. The cast below matches what was stored.
        synchronized (Env.class) {
            if (!(BaseEnv.instance instanceof Env)) {
                synchronized (Env.class) {
                    instance = new Env();
                }
            }
        }
        return (Env) instance;
    }

    //公共方法
    public PushSetting getPushSetting() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // The push setting is stored as an ordinal. The default -1 or any value outside 0 to 2
            // gives Product; for example, a stored 1 gives None.
            int settingValue = CommonPref.getInstance().getInt("PREF_PUSH_SETTING", -1);
            if (settingValue > -1 && settingValue < PushSetting.values().length) {
                return PushSetting.values()[settingValue];
            }
        }
        return PushSetting.Product;
    }


    //公共方法
    public boolean isUploadVideoDns() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Video upload DNS is on by default, both as the release value and as the debug
            // fallback.
            return CommonPref.getInstance().getBoolean("pre_upload_video_dns", true);
        }
        return true;
    }

    //公共方法
    public boolean isUploadVideoRetry() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getBoolean("pre_upload_video_retry", true);
        }
        return true;
    }

    public EnvUriSetting getUriSetting() {
        // Logs every lookup, including lookups made through isUriSettingDev.
        EnvUriSetting setting = EnvUriSetting.getUriSetting();
        MLog.logInfo(TAG, "[getUriSetting] EnvUriSetting = " + setting);
        return setting;
    }

    //公共方法
    public boolean isVideoCameraLimitedRequest() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getBoolean("pre_video_camera_limited_request", false);
        }
        return false;
    }

    //公共方法
    public int getUploadVideoRetryCounts() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to 3 retries when no override is stored.
            return CommonPref.getInstance().getInt("pre_upload_video_retry_counts", 3);
        }
        return 3;
    }

    //公共方法
    public int getUploadVideoRetryInterval() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to 5 when no override is stored. Units are not given here.
            return CommonPref.getInstance().getInt("pre_upload_video_retry_interval", 5);
        }
        return 5;
    }

    public WebSetting getWebSetting() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // The fallback here is 0, which maps to Debug. A debuggable build with nothing stored
            // therefore gets Debug, while other builds always get Normal.
            int settingValue = CommonPref.getInstance().getInt("PREF_WEB_SETTING", 0);
            if (settingValue > -1 && settingValue < WebSetting.values().length) {
                return WebSetting.values()[settingValue];
            }
        }
        return WebSetting.Normal;
    }

    public boolean isUriSettingDev() {
        // Compares the logged EnvUriSetting value against its Dev constant.
        return getUriSetting() == EnvUriSetting.Dev;

    }

    public void setCameraCaptureFrameRate(int frameRate) {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Setters in this group write the raw value given, with no range check, and read back
            // through the getters further down.
            CommonPref.getInstance().putInt("pre_camera_capture_frame_rate", frameRate);
        }
    }

    public void setCameraRecordCaptureMaxTime(int maxTime) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_camera_record_capture_max_time", maxTime);
        }
    }

    public void setCameraRecordCrf(int crf) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_camera_record_crf", crf);
        }
    }

    public void setCameraRecordCrfCb(boolean crfCb) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putBoolean("pre_camera_record_crf_cb", crfCb);
        }
    }

    public void setCameraRecordBitRate(int bitRate) {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Stored in thousands. getCameraRecordBitRate multiplies by 1000, so
            // setCameraRecordBitRate(800) makes the getter return 800,000.
            CommonPref.getInstance().putInt("pre_camera_record_bit_rate", bitRate);
        }
    }

    public void setCameraRecordFrameRate(int frameRate) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_camera_record_frame_rate", frameRate);
        }
    }

    public void setCameraRecordResolution(boolean isCustomResolution) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putBoolean("pre_camera_record_resolution", isCustomResolution);
        }
    }

    public void setCameraRecordResolutionHeight(int height) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_camera_record_resolution_height", height);
        }
    }

    public void setCameraRecordResolutionWidth(int width) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_camera_record_resolution_width", width);
        }
    }

    public void setCameraRecordUploadMaxTime(int maxTime) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_camera_record_upload_max_time", maxTime);
        }
    }

    public void setKeepSourceSmallVideoFileAfterExported(boolean flag) {
        if (BasicConfig.getInstance().isDebuggable()) {
            // The key is shared with isKeepSourceSmallVideoFileAfterExported.
            CommonPref.getInstance().putBoolean("KEEP_SOURCE_SMALL_VIDEO_FILE_AFTER_EXPORTED", flag);
        }
    }

    public void setBeautyFilterTipsFrameRate(int frameRate) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_BEAUTY_FILTER_TIPS_FRAME_RATE", frameRate);
        }
    }

    //公共方法
    public void setLiveBitRateMax(int brMax) {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Paired with BaseEnv.getLiveBitRateMax, which reads this key with a fallback of 2000.
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_BIT_RATE_MAX", brMax);
        }
    }

    //公共方法
    public void setLiveBitRateMin(int brMin) {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Read back by getLiveBitRateMin, which falls back to 500.
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_BIT_RATE_MIN", brMin);
        }
    }

    //公共方法
    public void setLiveFrameRate(int frameRate) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_FRAME_RATE", frameRate);
        }
    }

    //公共方法
    public void setLiveResolutionHeight(int paramInt) {
        if (BasicConfig.getInstance().isDebuggable()) {
            // The key spelling REVOLUTION matches the getter in BaseEnv and must stay identical
            // for overrides to take effect.
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_REVOLUTION_HEIGHT", paramInt);
        }
    }

    //公共方法
    public void setLiveResolutionWidth(int paramInt) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_REVOLUTION_WIDTH", paramInt);
        }
    }

    //公共方法
    public void setLiveVideoEncodePreset(int liveVideoEncodePreset) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("PRE_MOBILE_LIVE_VIDEO_ENCODE_PRESET", liveVideoEncodePreset);
        }
    }

    //公共方法
    public void setPushSetting(PushSetting paramPushSetting) {
        // A null setting is ignored. The ordinal is stored, so the order of PushSetting's
        // constants defines what each stored number means.
        if ((paramPushSetting != null) && (BasicConfig.getInstance().isDebuggable())) {
            CommonPref.getInstance().putInt("PREF_PUSH_SETTING", paramPushSetting.ordinal());
        }
    }

    //公共方法
    public void setUploadVideoDns(boolean isUploadVideoDns) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putBoolean("pre_upload_video_dns", isUploadVideoDns);
        }
    }

    //公共方法
    public void setUploadVideoRetry(boolean isUploadVideoRetry) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putBoolean("pre_upload_video_retry", isUploadVideoRetry);
        }
    }

    //公共方法
    public void setUriSetting(EnvUriSetting uriSetting) {
        // The request is logged even when nothing is stored, such as for a null setting or a build
        // that is not debuggable.
        MLog.logInfo(TAG, "[setUriSetting] uriSetting = " + uriSetting);
        if (uriSetting != null && BasicConfig.getInstance().isDebuggable()) {
            // Writes the ordinal under PREF_URI_SETTING. Reading it back is left to EnvUriSetting.
            CommonPref.getInstance().putInt("PREF_URI_SETTING", uriSetting.ordinal());
        }
    }

    //公共方法
    public void setVideoCameraLimitedRequest(boolean isLimitedRequest) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putBoolean("pre_video_camera_limited_request", isLimitedRequest);
        }
    }

    //公共方法
    public void setUploadVideoRetryCounts(int counts) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_upload_video_retry_counts", counts);
        }
    }

    //公共方法
    public void setUploadVideoRetryInterval(int interval) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.getInstance().putInt("pre_upload_video_retry_interval", interval);
        }
    }

    public void setWebSetting(WebSetting webSetting) {
        // A null value is ignored. The ordinal is stored, and getWebSetting bounds-checks it when
        // reading.
        if ((webSetting != null) && (BasicConfig.getInstance().isDebuggable())) {
            CommonPref.getInstance().putInt("PREF_WEB_SETTING", webSetting.ordinal());
        }
    }

    //公共方法
    public int getCameraCaptureFrameRate() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Capture frame rate defaults to 10.
            return CommonPref.getInstance().getInt("pre_camera_capture_frame_rate", 10);
        }
        return 10;
    }

    //公共方法
    public int getCameraRecordCaptureMaxTime() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("pre_camera_record_capture_max_time", 10);
        }
        return 10;
    }

    //公共方法
    public int getCameraRecordCrf() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Recording CRF defaults to 27.
            return CommonPref.getInstance().getInt("pre_camera_record_crf", 27);
        }
        return 27;
    }

    //公共方法
    public boolean isCameraRecordCrfCb() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to true.
            return CommonPref.getInstance().getBoolean("pre_camera_record_crf_cb", true);
        }
        return true;
    }

    //公共方法
    public int getCameraRecordBitRate() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Scales the stored value by 1000. The default 400 becomes 400,000, and a stored 1200
            // becomes 1,200,000.
            return CommonPref.getInstance().getInt("pre_camera_record_bit_rate", 400) * 1000;
        }
        return 400 * 1000;
    }

    //公共方法
    public int getCameraRecordFrameRate() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("pre_camera_record_frame_rate", 10);
        }
        return 10;
    }

    //公共方法
    public boolean isCameraRecordResolution() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to false. The resolution height and width below are separate values with
            // defaults of 1080 and 810.
            return CommonPref.getInstance().getBoolean("pre_camera_record_resolution", false);
        }
        return false;
    }

    //公共方法
    public int getCameraRecordResolutionHeight() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("pre_camera_record_resolution_height", 1080);
        }
        return 1080;
    }

    //公共方法
    public int getCameraRecordResolutionWidth() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("pre_camera_record_resolution_width", 810);
        }
        return 810;
    }

    //公共方法
    public int getCameraRecordUploadMaxTime() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Upload maximum time defaults to 20. Units are not given here.
            return CommonPref.getInstance().getInt("pre_camera_record_upload_max_time", 20);
        }
        return 20;
    }

    //公共方法
    public boolean isKeepSourceSmallVideoFileAfterExported() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to false, so the source file is not kept unless a debug override sets it.
            return CommonPref.getInstance().getBoolean("KEEP_SOURCE_SMALL_VIDEO_FILE_AFTER_EXPORTED", false);
        }
        return false;
    }

    public enum WebSetting {
        /**
         * Debug is ordinal 0 and Normal is 1. Reordering them would swap the meaning of values
         * already stored.
         */
        Debug, Normal;
    }

    public int getBeautyFilterTipsFrameRate() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to 10 when no override is stored.
            return CommonPref.getInstance().getInt("PRE_MOBILE_LIVE_BEAUTY_FILTER_TIPS_FRAME_RATE", 10);
        }
        return 10;
    }

    //公共方法，最低码率
    public int getLiveBitRateMin() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Defaults to 500, against BaseEnv's maximum default of 2000.
            return CommonPref.getInstance().getInt("PRE_MOBILE_LIVE_BIT_RATE_MIN", 500);
        }
        return 500;
    }


    public enum PushSetting {
        /**
         * Product is 0, None is 1 and Test is 2. Stored push settings depend on this order.
         */
        Product, None, Test;
    }
}
