/*
 * Chooses the active server environment and holds the host mapping for each environment.
 * getUriSetting reads a stored ordinal from CommonPref only in debuggable builds; it first lets
 * the MARK_TEST tag level overwrite that ordinal, and otherwise falls back to Product. initialize
 * must run before domainMap is read, because it builds the map for every constant. The mr domain
 * is shared by all three test constants.
 */
package com.yy.mobile.env;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.Log;
import com.yy.mobile.util.perf.CommonPref;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回当前环境设置.
 *
 */

public enum EnvUriSetting {
    Dev,
    Product,
    Test,
    Test_SHAOLIN,
    Test_EMEI;
    /**
     * Null until setMrDomain is called on this constant or, for test constants, on any test
     * constant.
     */
    private String mrDomain;

    /**
     * Null until initialize runs.
     */
    public Map<String, String> domainMap;

    public static EnvUriSetting getUriSetting() {
        if (BasicConfig.getInstance().isDebuggable()) {
            int level = Log.getTagTestLevel("MARK_TEST");
            // Levels 2 and 1 write the same ordinal to both prefs, so the lookup below yields Test
            // (2) or Product (1); any other level leaves the stored prefs as they are.
            if(level == 2){
                CommonPref.getInstance().putInt("PREF_SVC_SETTING", 2);
                CommonPref.getInstance().putInt("PREF_URI_SETTING", 2);
            }else if(level == 1){
                CommonPref.getInstance().putInt("PREF_SVC_SETTING", 1);
                CommonPref.getInstance().putInt("PREF_URI_SETTING", 1);
            }
            int ordinal = CommonPref.getInstance().getInt("PREF_URI_SETTING", -1);
            // The default -1 (nothing stored) and out-of-range values such as 7 fall through to
            // Product.
            if(ordinal > -1 && ordinal < EnvUriSetting.values().length){
                return EnvUriSetting.values()[ordinal];
            }
        }
        return Product;
    }

    public static void initialize() {
        for (EnvUriSetting domainEnum : EnvUriSetting.values()) {
            domainEnum.domainMap = new HashMap<>();
            if (domainEnum.isTestEnv()) {
                domainEnum.domainMap.put("portal.example", "test-portal.example");
                domainEnum.domainMap.put("forum.example", "forum-test.example");
            } else {
                domainEnum.domainMap.put("portal.example", "portal.example");
                domainEnum.domainMap.put("forum.example", "forum.example");
            }
        }
    }

    public String getMrDomain() {
        return mrDomain;
    }

    public boolean isShaoLinTestEnv() {
        return (this == Test_SHAOLIN);
    }

    public boolean isTestEnv() {
        return (this == Test || this == Test_SHAOLIN || this == Test_EMEI);
    }

    public void setMrDomain(String domain) {
        // Setting it through any test constant writes all three, so after Test.setMrDomain(d),
        // Test_EMEI.getMrDomain() also returns d.
        if (isTestEnv()) {
            Test.mrDomain = domain;
            Test_EMEI.mrDomain = domain;
            Test_SHAOLIN.mrDomain = domain;
        } else {
            mrDomain = domain;
        }
    }

    /**
     * Matches ordinals 2, 3 and 4, the form stored in the prefs above.
     */
    public static boolean isTestEnv(int ordinal) {
        return ordinal == Test.ordinal() || ordinal == Test_SHAOLIN.ordinal() || ordinal == Test_EMEI.ordinal();
    }
}
