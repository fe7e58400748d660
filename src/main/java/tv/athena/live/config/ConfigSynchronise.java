/*
 * Holds the names of config keys and their default limits as static fields, together with a shared
 * in-memory config cache, a Handler on the main looper and a retry task. Only the base data key
 * and the cache are exposed. The retry runnable only logs when run.
 */
package tv.athena.live.config;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import tv.athena.live.utils.ALog;

public class ConfigSynchronise {
    /**
     * Also used as the log tag by requestConfigAgainTask.
     */
    private static String baseDataConfigKey = "BaseDataConfig";
    private static String lpfConfigKey = "lpfConfig";
    private static String configByKeysKey = "getConfigByKeys";
    private static String systemNoticeKey = "systemNotice";
    private static String audienceStreamConfigKey = "getAudienceStreamConfig";
    private static String audienceStreamConfigCacheKey = "AUDIENCE_STREAM_CONFIG_CACHE";
    private static String reportPublishMediaDataCountKey = "reportLivePublishMediaParamDataCount";
    /**
     * Default limit stored beside its key name reportPublishMediaDataCountKey.
     */
    private static int publishMediaDataCountLimit = 10;
    private static String reportPublishMediaTimeoutKey = "reportLivePublishMediaParamTimeout";
    private static int publishMediaTimeoutSeconds = 5;
    private static String localPublishMediaCalculateRateKey = "localLivePublishMediaParamCalculateRate";
    private static double localPublishMediaCalculateRate = 0.2;
    private static String localPublishMediaCatonCountKey = "localLivePublishMediaParamCatonCount";
    private static String queryLiveRoomInfoTimeoutKey = "queryLiveRoomInfoV2TimeoutSeconds";
    private static int queryLiveRoomInfoTimeoutSeconds = 5;
    private static String cdnDomainsKey = "cdnDomains";
    private static String audienceCatonT1Key = "audienceCatonT1";
    private static String isQuicKey = "isQuic";
    private static String hardCodecBlackListKey = "hardCodecBlackList";
    private static String vodPlayerConfigsKey = "vodplayerConfigs";
    private static String hiidoUrlKey = "hiidoUrl";
    private static String forbidModifyCoverAndTitleKey ="forbidModifyCoverAndTitle";

    /**
     * Static state shared by every user of this class for the life of the process.
     */
    private static int retryLimit = 8;
    private static HashMap<String,String> configCache = new HashMap<String, String>();
    /**
     * Created during class initialization and bound to the main looper, so runnables posted
     * through it run on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at zero until a request time is stored.
     */
    private static long lastRequestTime = 0l;
    private static Runnable requestConfigAgainTask = new Runnable() {
        @Override
        public final void run() {
            ALog.info(getBaseDataConfigKey(), "request ConfigDataAgain");
        }
    };

    public static String getBaseDataConfigKey(){
        return baseDataConfigKey;
    }

    /**获取当前缓存的config Cache*/
    public static HashMap<String,String> getConfigCache(){
        // Returns the live static map, not a copy, so a change made by one caller is seen by all.
        return configCache;
    }
}
