/*
 * Holds a lazily created singleton that wires module configs into the config pipeline and builds
 * live rooms. init stores the platform config, sets the runtime context and log delegates, gives
 * each module config a CommonConfig, registers consumers with ConfigConsumerSupplier, and then
 * starts key syncing through ConfigSynchroniseV2. updateModuleConfig repeats those module steps
 * for extra configs and needs init to have run first. The static onConfigUpdate and onConfigChange
 * entry points both forward incoming maps to the same consumer dispatch.
 */
package tv.athena.live;

import app.callback.SdkCallbackDispatcher;

import com.yy.mobile.framework.revenuesdk.RevenueSdkLog;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tv.athena.core.axis.Axis;
import tv.athena.live.api.IAthLiveRoom;
import tv.athena.live.api.LivePlatformConfig;
import tv.athena.live.common.BaseConfig;
import tv.athena.live.common.CommonConfig;
import tv.athena.live.common.ConfigConsumerSupplier;
import tv.athena.live.common.RuntimeContext;
import tv.athena.live.config.ConfigSynchroniseV2;
import tv.athena.live.room.AthLiveRoomImpl;
import tv.athena.live.utils.ALog;
import tv.athena.live.utils.NLog;

/**
 * 直播SDK，各项配置通过init进行传入
 */
public final class LivePlatformSdk {

    private static final String TAG = "LivePlatformSdk";
    //私有静态单例实例
    private static volatile LivePlatformSdk instance;
    /**
     * Stays null until init receives a non-null config; createLiveRoom only logs this case, while
     * updateModuleConfig returns without doing anything.
     */
    private LivePlatformConfig config;

    private LivePlatformSdk() {
        ALog.info(TAG, "============================================================");
        ALog.info(TAG, "|");
        ALog.info(TAG, "| LivePlatformSdk [version=1.0.8]");
        ALog.info(TAG, "|");
        ALog.info(TAG, "============================================================");
    }
    /**
     * 接收配置变化并分发
     *
     * @param config 配置
     */
    public static void onConfigUpdate(Map config) {
        // Both static entry points end in the same ConfigConsumerSupplier.dispatchConfig call, so
        // an update map and a change map are handled the same way.
        LivePlatformSdk.dispatchConfigUpdate(config);
    }
    public static void onConfigChange(Map config) {
        LivePlatformSdk.dispatchConfig(config);
    }

    /**
     * 获取LivePlatformSdk单例实例
     */
    public static final LivePlatformSdk getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from both
        // constructing one, so the banner is logged only once.
        if (instance == null) {
            synchronized (LivePlatformSdk.class) {
                if (instance == null) {
                    instance = new LivePlatformSdk();
                }
            }
        }
        return instance;
    }

    //通过ConfigConsumerSupplier分发配置
    private static void dispatchConfig(Map config) {
        ConfigConsumerSupplier.getInstance().dispatchConfig(config);
    }

    private static void dispatchConfigUpdate(Map config) {
        ConfigConsumerSupplier.getInstance().dispatchConfig(config);
    }

    //通过配置信息创建直播间实例
    public IAthLiveRoom createLiveRoom(IAthLiveRoom.AthLiveRoomInitParams params) {
        if (params == null) {
            throw new RuntimeException("Params can not be null");
        }
        // A missing init does not block room creation; the room is still built after this log.
        if (config == null) {
            ALog.errorFormat(TAG, "createLiveRoom: miss LivePlatformSdk.init call!!!");
        }
        try {
            //触发AthLiveRoomImpl类初始化
            String roomTag = AthLiveRoomImpl.TAG;
            // getConstructor needs a public constructor taking exactly AthLiveRoomInitParams; any
            // reflective failure, or an exception thrown by that constructor, is caught below and
            // yields null, so callers must check the result.
            Constructor<AthLiveRoomImpl> constructAthLiveRoomImpl =
                    AthLiveRoomImpl.class.getConstructor(IAthLiveRoom.AthLiveRoomInitParams.class);
            IAthLiveRoom athroom = constructAthLiveRoomImpl.newInstance(params);
            ALog.info(TAG, "createLiveRoom: [" + athroom + "]");
            return athroom;
        } catch (Exception e) {
            ALog.errorFormat(TAG, RevenueSdkLog.appendException(e, new StringBuilder("createLiveRoom: error\n")));
            return null;
        }
    }

    //直播配置相关
    public LivePlatformConfig getConfig() {
        return config;
    }

    /**
     * Looks the service up through Axis and does not depend on init having run.
     */
    public  <T> T getService(Class<T> tClass) {
        return Axis.Companion.getService(tClass);
    }
    //用init方法进行相关配置并保存
    public void init(LivePlatformConfig config) {
        if (config == null) {
            ALog.warn(TAG, "init: Invalid config, Ignore init");
            return;
        }
        ALog.info(TAG, "init: " + config);

        // Stored before the setup steps below, so getConfig returns it even if a later step
        // throws.
        this.config = config;

        RuntimeContext.INSTANCE.setContext(config.getContext());
        ALog.setDelegate(config.getLogDelegate());
        NLog.setDelegate(config.getLogDelegate());

        List<BaseConfig> moduleConfigs = config.getModuleConfigs();
        for (BaseConfig moduleConfig : moduleConfigs) {
            moduleConfig.setCommonConfig(
                    CommonConfig.Companion.create(config.getCommonParams())
            );
        }

        // Consumers are initialized first, then the keys collected from the same module configs
        // are synced with dispatcher 7; updateModuleConfig does the same with 8.
        ConfigConsumerSupplier.getInstance().initConsumers(config.getModuleConfigs());
        ConfigSynchroniseV2.INSTANCE.syncConfigs(
                ConfigConsumerSupplier.getInstance().collectConfigKeys(moduleConfigs),
                new SdkCallbackDispatcher(7)
        );
    }

    public void updateModuleConfig(BaseConfig... configs) {
        // The common params for new module configs come from the stored config, so updates are
        // refused until init has run.
        if (config == null) {
            ALog.errorFormat(TAG, "updateModuleConfig: LivePlatformSDK is not init, ignore update!");
            return;
        }
        ALog.info(TAG, "updateModuleConfig: " + configs);

        // Wraps the varargs array; with no arguments the list is empty, the loop does nothing, and
        // consumer init and syncing still run with empty input.
        List<BaseConfig> moduleConfigs = Arrays.asList(configs);
        for (BaseConfig moduleConfig : moduleConfigs) {
            moduleConfig.setCommonConfig(
                    CommonConfig.Companion.create(config.getCommonParams())
            );
        }

        ConfigConsumerSupplier.getInstance().initConsumers(Arrays.asList(configs));
        ConfigSynchroniseV2.INSTANCE.syncConfigs(
                ConfigConsumerSupplier.getInstance().collectConfigKeys(moduleConfigs),
                new SdkCallbackDispatcher(8)
        );

    }
}
