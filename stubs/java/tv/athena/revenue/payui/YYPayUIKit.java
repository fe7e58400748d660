// Stand-in for the revenue (billing) SDK: the pay UI kit, one per (appId, useChannel); creating one registers its revenue config.
// A WeChat result ends unpaid too: no billing server confirms any charge.
package tv.athena.revenue.payui;

import com.yy.mobile.framework.revenuesdk.baseapi.log.IRLogDelegate;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.revenue.RevenueManager;
import tv.athena.revenue.payui.controller.IYYPayListener;
import tv.athena.revenue.payui.model.PayUIKitConfig;

public final class YYPayUIKit {
    private static final String TAG = "YYPayUIKit";
    private static final Map<String, YYPayUIKit> KITS = new ConcurrentHashMap<>();

    private final int appId;
    private final int useChannel;
    private final PayUIKitConfig config;
    private final List<IYYPayListener> listeners = new CopyOnWriteArrayList<>();

    private YYPayUIKit(int appId, int useChannel, PayUIKitConfig config) {
        this.appId = appId;
        this.useChannel = useChannel;
        this.config = config;
    }

    public static void addLogDelegate(IRLogDelegate delegate) {
        RLog.setLogDelegate(delegate);
    }

    public static YYPayUIKit createNewKitWithConfigure(int appId, int useChannel, PayUIKitConfig config) {
        YYPayUIKit kit = new YYPayUIKit(appId, useChannel, config);
        RevenueManager.instance().addRevenueConfig(config.getRevenueConfig());
        KITS.put(appId + "_" + useChannel, kit);
        RLog.info(TAG, "createNewKitWithConfigure " + config.getRevenueConfig());
        return kit;
    }

    public static YYPayUIKit getUIKit(int appId, int useChannel) {
        return KITS.get(appId + "_" + useChannel);
    }

    public PayUIKitConfig getPayUIKitConfig() {
        return config;
    }

    public void addYYPayListener(IYYPayListener listener) {
        listeners.add(listener);
    }

    public void onWxPayResult(int code, String msg) {
        RLog.info(TAG, "onWxPayResult code:" + code + " msg:" + msg);
        onPayFail(code == 0 ? RevenueManager.CODE_UNPAID : code, msg);
    }

    /** A payment of this kit's (appId, useChannel) ended unpaid: each listener hears it. */
    public void onPayFail(int code, String msg) {
        for (IYYPayListener listener : listeners) {
            listener.onFail(code, msg, null);
        }
    }

    public void destroy() {
        KITS.remove(appId + "_" + useChannel, this);
        RevenueManager.instance().removeRevenueConfig(appId, useChannel);
        listeners.clear();
    }
}
