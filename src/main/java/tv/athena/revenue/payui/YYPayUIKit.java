package tv.athena.revenue.payui;

import com.yy.mobile.framework.revenuesdk.baseapi.log.IRLogDelegate;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.revenue.RevenueManager;
import tv.athena.revenue.payui.controller.IYYPayListener;
import tv.athena.revenue.payui.controller.impl.YYPayController;
import tv.athena.revenue.payui.controller.impl.webpay.WebPayApiImpl;
import tv.athena.revenue.payui.model.PayUIKitConfig;

/**
 * The pay UI kit, one per (appId, useChannel): creating one registers its revenue config with the revenue SDK.
 * It holds the app's pay listeners, its pay controller and its web pay API, each made on first use.
 */
public final class YYPayUIKit implements IYYPayUiKit {
    private static final String TAG = "YYPayUIKit";
    private static final Map<String, YYPayUIKit> KITS = new ConcurrentHashMap<>();

    private final int appId;
    private final int useChannel;
    private final PayUIKitConfig config;
    private final List<IYYPayListener> listeners = new CopyOnWriteArrayList<>();
    private YYPayController payController;
    private WebPayApiImpl webPayApi;

    private YYPayUIKit(int appId, int useChannel, PayUIKitConfig config) {
        this.appId = appId;
        this.useChannel = useChannel;
        this.config = config;
    }

    private static String key(int appId, int useChannel) {
        return appId + "_" + useChannel;
    }

    public static void addLogDelegate(IRLogDelegate delegate) {
        RLog.setLogDelegate(delegate);
    }

    public static YYPayUIKit createNewKitWithConfigure(int appId, int useChannel, PayUIKitConfig config) {
        YYPayUIKit kit = new YYPayUIKit(appId, useChannel, config);
        RevenueManager.instance().addRevenueConfig(config.revenueConfig);
        KITS.put(key(appId, useChannel), kit);
        RLog.info(TAG, "createNewKitWithConfigure " + config.revenueConfig);
        return kit;
    }

    public static YYPayUIKit getUIKit(int appId, int useChannel) {
        return KITS.get(key(appId, useChannel));
    }

    public PayUIKitConfig getPayUIKitConfig() {
        return config;
    }

    public void addYYPayListener(IYYPayListener listener) {
        listeners.add(listener);
    }

    public synchronized YYPayController getOrCreatePayController() {
        if (payController == null) {
            payController = new YYPayController(appId, useChannel, config);
        }
        return payController;
    }

    public synchronized WebPayApiImpl getWebPayImpl() {
        if (webPayApi == null) {
            webPayApi = new WebPayApiImpl(this, config);
        }
        return webPayApi;
    }

    /** WeChat's answer to a pay the app started, handed to the revenue SDK, which tells the kit the outcome. */
    public void onWxPayResult(int code, String msg) {
        RLog.info(TAG, "onWxPayResult code:" + code + " msg:" + msg);
        RevenueManager.PayService payService = RevenueManager.instance().getYYPayMiddleService(appId, useChannel);
        if (payService != null) {
            payService.onWxPayResult(code, msg);
        }
    }

    /** The revenue SDK's word that a payment of this kit's (appId, useChannel) failed: each listener hears it. */
    public void onPayFail(int code, String msg) {
        for (IYYPayListener listener : listeners) {
            listener.onFail(code, msg, null);
        }
    }

    public void destroy() {
        KITS.remove(key(appId, useChannel), this);
        synchronized (this) {
            if (webPayApi != null) {
                webPayApi.release();
            }
            if (payController != null) {
                payController.release();
            }
        }
        RevenueManager.instance().removeRevenueConfig(appId, useChannel);
        listeners.clear();
    }
}
