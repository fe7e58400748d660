/*
 * Reads a reporting switch from an A/B test SDK through reflection and caches the fetched action
 * value in a static field, so isSampleEnabled reflects the last successful getSampleSwitch read. A
 * missing SDK, a missing key or any exception leaves the cached value untouched, and reporting is
 * then treated as enabled.
 */
package satellite.yy.com.utils;

import com.duowan.appupdatelib.utils.CommonUtils2;

import java.lang.reflect.Method;

import org.json.JSONObject;

import satellite.yy.com.lifecycle.ISatelliteContext;
import satellite.yy.log.SLog;

public class ABTestUtil {

    public static final String REPORT_KEY_SUFFIX = "_satellite_report_key";
    public static final String ACTION_KEY = "action";

    // AB 测试下发的 action 值，0 表示开启
    private static int sampleSwitch;

    /**
     * 开关是否打开
     */
    public static boolean isSampleEnabled() {
        // Before any successful read the field is still 0, so this starts out returning true.
        return sampleSwitch == 0;
    }

    /**
     * 通过反射读取 AB 测试中的上报开关，返回是否开启上报
     */
    public static boolean getSampleSwitch(ISatelliteContext satellite) {

        try {
            Class<?> cls = Class.forName("com.yy.abtest.YYABTestSDK");
            Method method = cls.getDeclaredMethod("getLayerInstance");
            method.setAccessible(true);
            Object invokeResult = method.invoke(cls);

            Class<?> yyABTestClientCls = Class.forName("com.yy.abtest.core.YYABTestClient");
            Method getLayerConfigMethod = yyABTestClientCls.getDeclaredMethod("getLayerConfig", String.class);
            // The layer key joins the context version and the suffix, so version 1.2 asks for
            // "1.2_satellite_report_key".
            Object layerConfig = getLayerConfigMethod.invoke(invokeResult, satellite.getVersion() + REPORT_KEY_SUFFIX);
            // A non-JSONObject result throws ClassCastException here, and a null result throws
            // NullPointerException at has(); both fall into the catch and end in the enabled
            // default.
            JSONObject layerConfigObj = (JSONObject) layerConfig;

            SLog.verbose("ABTestUtil", "getSampleSwitch result : " + layerConfig);
            if (layerConfigObj.has(ACTION_KEY)) {
                sampleSwitch = layerConfigObj.getInt(ACTION_KEY);
                // Any nonzero action, for example 1, disables reporting and stays cached for
                // isSampleEnabled.
                return sampleSwitch == 0;
            }
        } catch (Exception e) {
            SLog.verbose("ABTestUtil", CommonUtils2.concatWithException("getSampleSwitch exception : ", e));
        }

        // 获取不到配置时默认开启上报
        return true;
    }
}
