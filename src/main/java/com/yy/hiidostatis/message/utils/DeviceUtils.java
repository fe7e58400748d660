/*
 * Collects device and ROM facts for statistics reports: fillDeviceInfo writes screen metrics,
 * Build fields and two ROM labels into a StatisContent unless the SDK has device info disabled.
 * getRom and getRomVersion build those labels by probing vendor system properties through
 * KPVD.getprop in a fixed vendor order, and they keep each result in a static cache. isMiui,
 * isFlyme and isOppo are the vendor tests those two methods share.
 */
package com.yy.hiidostatis.message.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.config.KPVD;
import com.yy.hiidostatis.inner.util.log.L;

public class DeviceUtils {

    public static void fillDeviceInfo(Context context, StatisContent statisContent) {
        if (!HiidoSDK.getInstance().isDeviceInfoEnabled()) {
            return;
        }
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        // Height comes first, so a screen 1080 pixels wide and 1920 tall gives 1920x1080.
        String resolution = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
        // Only 120, 240 and 320 dpi get their own bucket; every other value, such as 160 or 480,
        // is reported as mdpi.
        String density = "mdpi";
        if (densityDpi == 120) {
            density = "ldpi";
        } else if (densityDpi == 240) {
            density = "hdpi";
        } else if (densityDpi == 320) {
            density = "xhdpi";
        }
        statisContent.put("display", Build.DISPLAY);
        statisContent.put("finger", Build.FINGERPRINT);
        statisContent.put("os_api", Build.VERSION.SDK_INT);
        statisContent.put("os_version", Build.VERSION.RELEASE);
        statisContent.put("device_model", Build.MODEL);
        statisContent.put("device_brand", Build.BRAND);
        statisContent.put("device_manufacturer", Build.MANUFACTURER);
        statisContent.put("density_dpi", densityDpi);
        statisContent.put("display_density", density);
        statisContent.put("resolution", resolution);
        // Each ROM lookup has its own try, so if one fails, the other key and all keys above are
        // still filled and nothing is thrown to the caller.
        try {
            statisContent.put("rom", getRom());
        } catch (Throwable t) {
            L.log("DeviceUtils", "get rom error,%s", t);
        }
        try {
            statisContent.put("rom_version", getRomVersion());
        } catch (Throwable t) {
            L.log("DeviceUtils", "get rom_version error,%s", t);
        }
    }

    private static String romCache;

    private static String romVersionCache;

    public static String getRom() {
        // getRom always ends with a non-null string, so after the first call the cached value
        // comes back without probing again.
        if (romCache != null) {
            return romCache;
        }
        StringBuilder rom = new StringBuilder(16);
        if (isMiui()) {
            rom.append("MIUI-");
        } else if (isFlyme()) {
            rom.append("FLYME-");
        } else {
            String emui = KPVD.getprop("ro.build.version.emui");
            // A non-empty EMUI property gets the EMUI- prefix when it mentions emotionui or
            // magicui, or when the brand or manufacturer starts with huawei; in every case the
            // property value itself is appended below.
            if (!TextUtils.isEmpty(emui)) {
                if (emui.toLowerCase().contains("emotionui") ||
                        emui.toLowerCase().contains("magicui") ||
                        Build.BRAND.toLowerCase().startsWith("huawei")) {
                    rom.append("EMUI-");
                } else {
                    String manuFacturer = Build.MANUFACTURER;
                    if (!TextUtils.isEmpty(manuFacturer)) {
                        manuFacturer = manuFacturer.toLowerCase();
                        if (manuFacturer.startsWith("huawei")) {
                            rom.append("EMUI-");
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(emui)) {
                rom.append(emui).append("-");
            }
        }
        // Every branch ends with the incremental build id: MIUI with incremental 123 gives
        // MIUI-123, and an EMUI property EmotionUI_9 on a huawei brand gives EMUI-EmotionUI_9-123.
        rom.append(Build.VERSION.INCREMENTAL);
        romCache = rom.toString();
        return romCache;
    }

    public static String getRomVersion() {
        if (romVersionCache != null) {
            return romVersionCache;
        }
        String romVersion = "";
        if (isMiui()) {
            romVersion = new StringBuilder("miui_").append(KPVD.getprop("ro.miui.ui.version.name")).append("_").append(Build.VERSION.INCREMENTAL).toString();
        } else if (isOppo()) {
            romVersion = new StringBuilder("coloros_").append(KPVD.getprop("ro.build.version.opporom")).append("_").append(Build.DISPLAY).toString();
        } else {
            String emui = KPVD.getprop("ro.build.version.emui");
            if (emui != null && (emui.toLowerCase().contains("emotionui") || emui.toLowerCase().contains("magicui"))) {
                romVersion = new StringBuilder(emui).append("_").append(Build.DISPLAY).toString();
            }
            // Reached when the EMUI property did not match; vivo is tried next, then Flyme, Amigo,
            // 360 and LeTV, with Build.DISPLAY as the base value.
            if (TextUtils.isEmpty(romVersion)) {
                String vivoDisplayId = KPVD.getprop("ro.vivo.os.build.display.id");
                if (!TextUtils.isEmpty(vivoDisplayId)) {
                    romVersion = new StringBuilder(vivoDisplayId).append("_").append(KPVD.getprop("ro.vivo.product.version")).toString();
                } else {
                    if (isFlyme()) {
                        romVersion = Build.DISPLAY;
                    } else {
                        romVersion = Build.DISPLAY;
                        if (!TextUtils.isEmpty(romVersion) && romVersion.toLowerCase().contains("amigo")) {
                            romVersion = new StringBuilder(romVersion).append("_").append(KPVD.getprop("ro.gn.sv.version")).toString();
                        } else {
                            // Manufacturer and brand are joined before the case-insensitive 360
                            // test, so 360 in either one matches, and the result becomes
                            // uiversion_DISPLAY.
                            if (!TextUtils.isEmpty(Build.MANUFACTURER + Build.BRAND) && (Build.MANUFACTURER + Build.BRAND).toLowerCase().contains("360")) {
                                romVersion = KPVD.getprop("ro.build.uiversion") + "_" + romVersion;
                            }
                            // Runs after the 360 check, so a non-empty LeTV release version
                            // replaces that result with eui_version_DISPLAY.
                            String version = KPVD.getprop("ro.letv.release.version");
                            if (!TextUtils.isEmpty(version)) {
                                romVersion = "eui_" + version + "_" + Build.DISPLAY;
                            }
                        }
                    }
                }
            }
        }
        // Only null marks the cache as unset, so an empty result is cached as well.
        romVersionCache = romVersion;
        return romVersion;
    }

    /**
     * 是否miui的版本
     */
    public static boolean isMiui() {
        // MIUI counts as present when the class miui.os.Build loads, since a loaded class always
        // has a non-empty name; errors other than ClassNotFoundException reach the caller.
        try {
            Class miuiBuildClass = Class.forName("miui.os.Build");
            String name = miuiBuildClass.getName();
            if (name.length() > 0) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * 是否flyme的版本
     */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // The DISPLAY test is case-sensitive, while USER must equal flyme exactly.
        return (!TextUtils.isEmpty(display) && display.contains("Flyme")) || ("flyme".equals(Build.USER));
    }

    /**
     * 手机厂商名是否包含"oppo"
     */
    public static boolean isOppo() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer.toLowerCase().contains("oppo");
        }
        return false;
    }

}
