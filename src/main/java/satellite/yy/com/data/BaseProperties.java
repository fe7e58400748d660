/*
 * Holds process-wide static values that every TrackEvent reads when it builds its report
 * parameters. init must run first: getUserId reads from the stored context, and the other getters
 * return null until then.
 */
package satellite.yy.com.data;

import satellite.yy.com.lifecycle.ISatelliteContext;

public class BaseProperties {

    private static String appId;
    private static String appVersion;
    private static String protocolVersion;

    private static String traceId;
    private static ISatelliteContext context;

    public static String getAppId() {
        return appId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getProtocolVersion() {
        return protocolVersion;
    }

    public static String getTraceId() {
        return traceId;
    }

    public static long getUserId() {
        return context.getLaunchTime();
    }

    public static void init(ISatelliteContext con) {
        BaseProperties.appVersion = con.getAppId();
        BaseProperties.appId = con.getVersion();
        // The trace id joins the channel and the current millisecond time, e.g. channel "x" at
        // 1700 gives "x_1700", so each init call makes a new id.
        BaseProperties.traceId = con.getChannel() + "_" + System.currentTimeMillis();
        BaseProperties.protocolVersion = "1.0";
        BaseProperties.context = con;
    }
}
