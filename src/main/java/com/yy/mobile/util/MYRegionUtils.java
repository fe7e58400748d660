/*
 * Decides from the system locale whether the device counts as mainland China and logs each check.
 * The locale is captured once when the class loads, so getCountry, getLanguage and isMainland do
 * not see later locale changes.
 */
package com.yy.mobile.util;

import android.content.res.Resources;

import com.yy.mobile.util.log.MLog;

import java.util.Locale;

public class MYRegionUtils {
    private static final String TAG = "RegionUtils";
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    /**
     * @return 获取国家 code
     */
    public static String getCountry() {
        return locale.getCountry();
    }

    /**
     * @return 获取语言 code
     */
    public static String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * @return 判断是否大陆
     */
    public static Boolean isMainland() {
        String country = getCountry();
        String language = getLanguage();

        MLog.logPrintFormat(TAG, "isMainland check - country: %s, language: %s", country, language);

        // Country CN in any letter case wins. Language zh counts only when the country is empty,
        // so zh with country TW gives false.
        if ("CN".equalsIgnoreCase(country)) {
            MLog.logInfo(TAG, "isMainland result: true (country is CN)");
            return true;
        } else if (country == null || country.isEmpty()) {
            if ("zh".equalsIgnoreCase(language)) {
                MLog.logInfo(TAG, "isMainland result: true (country is empty but language is zh)");
                return true;
            }
        }

        MLog.logInfo(TAG, "isMainland result: false");
        return false;
    }
}
