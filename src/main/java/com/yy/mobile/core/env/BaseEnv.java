/*
 * Provides environment values: a map location, live-stream bitrate, frame rate and resolution, the
 * service environment and a pay test flag. In debuggable builds each getter reads an override from
 * CommonPref and falls back to a fixed default. In other builds the default is always returned and
 * the setters store nothing. One shared instance is kept in a protected static field so a subclass
 * can replace it.
 */
package com.yy.mobile.core.env;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.PrefKeys;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.mobile.util.utils.StringUtils;

//基础环境类
public class BaseEnv implements PrefKeys {
    //类属性
    protected static BaseEnv instance = new BaseEnv();

    //公共方法
    public static BaseEnv getInstance() {
        // Returns whatever instance holds at the moment. Once Env.initInstance has run, that is an
        // Env.
        return instance;
    }

    //公共方法
    public double getLatitude() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Latitude is stored as text and parsed with Double.valueOf. An empty or missing value
            // falls through to the default.
            String latitude = CommonPref.getInstance().getString("PRE_CAMERA_RECORD_CUSTOM_LATITUDE");
            if (!StringUtils.isEmpty(latitude))
                return Double.valueOf(latitude).doubleValue();
        }
        return 23.135308D;
    }

    //公共方法
    public double getLongitude() {
        if (BasicConfig.getInstance().isDebuggable()) {
            String longitude = CommonPref.getInstance().getString("PRE_CAMERA_RECORD_CUSTOM_LONGITUDE");
            if (!StringUtils.isEmpty(longitude))
                return Double.valueOf(longitude).doubleValue();
        }
        return 113.270793D;
    }

    public int getLiveBitRateMax() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // The fallback 2000 is the same as the release value, so a debuggable build with no
            // override behaves like a release build.
            return CommonPref.getInstance().getInt("PRE_MOBILE_LIVE_BIT_RATE_MAX", 2000);
        }
        return 2000;
    }

    //公共方法
    public int getLiveFrameRate() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("PRE_MOBILE_LIVE_FRAME_RATE", 20);
        }
        return 20;
    }

    //公共方法
    //直播分辨率 - Height
    public int getLiveResolutionHeight() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("PRE_MOBILE_LIVE_REVOLUTION_HEIGHT", 1280);
        }
        return 1280;
    }

    //公共方法
    //直播分辨率 - Width
    public int getLiveResolutionWidth() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return CommonPref.getInstance().getInt("PRE_MOBILE_LIVE_REVOLUTION_WIDTH", 720);
        }
        return 720;
    }

    //公共方法
    public int throwNotInitialized() {
        // Always throws IllegalStateException and never returns its int.
        throw new IllegalStateException("Should init Env instance first.");
    }


    public SvcSetting getSvcSetting() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // The enum is stored as its ordinal. The default -1 and any value outside 0 to 4 fall
            // back to Product; for example, a stored 2 gives Test.
            int settingValue = CommonPref.getInstance().getInt("PREF_SVC_SETTING", -1);
            if (settingValue > -1 && settingValue < SvcSetting.values().length) {
                return SvcSetting.values()[settingValue];
            }
        }
        return SvcSetting.Product;
    }

    public boolean isPayTestMode() {
        if (BasicConfig.getInstance().isDebuggable()) {
            // Pay test mode is on only when the stored value is 0. The default 1 leaves it off.
            return 0 == CommonPref.getInstance().getInt("PRE_PAY_SETTING_VALUE", 1);
        }
        return false;
    }

    //公共方法
    public void setLatitude(double paramDouble) {
        // Stores the double as text so that getLatitude can parse it back.
        if (BasicConfig.getInstance().isDebuggable())
            CommonPref.getInstance().putString("PRE_CAMERA_RECORD_CUSTOM_LATITUDE", paramDouble + "");
    }

    //公共方法
    public void setLongitude(double paramDouble) {
        if (BasicConfig.getInstance().isDebuggable())
            CommonPref.getInstance().putString("PRE_CAMERA_RECORD_CUSTOM_LONGITUDE", paramDouble + "");
    }

    public boolean isDevOrTestEnv() {
        // && binds before ||, so this is true for Dev only in a debuggable build, or for any Test
        // variant. Outside debuggable builds getSvcSetting returns Product, so the result is then
        // false.
        return (BasicConfig.getInstance().isDebuggable() &&
                (getInstance().getSvcSetting() == SvcSetting.Dev)) ||
                getInstance().getSvcSetting().isTestEnv();
    }

    public enum SvcSetting {
        Dev, Product, Test, Test_SHAOLIN, Test_EMEI;

        public boolean isTestEnv() {
            // Only Test, Test_SHAOLIN and Test_EMEI count as test environments.
            if (this == Test || this == Test_SHAOLIN || this == Test_EMEI) {
                return true;
            } else {
                return false;
            }
        }

        public static boolean isTestEnv(int value) {
            // Compares raw ordinals, so 2, 3 and 4 give true and 0 and 1 give false. Reordering
            // the constants changes the result for values already stored.
            if (value == Test.ordinal() || value == Test_SHAOLIN.ordinal() || value == Test_EMEI.ordinal()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
