// Stand-in for the revenue (billing) SDK: the pay kits' revenue instances by (appId, useChannel), and their pay service.
// No billing server is reached: every purchase answers unpaid (CODE_UNPAID) on the main thread, to its callback
// and to the listeners of the pay kit of its (appId, useChannel); no currency charge message ever comes to the listeners.
package tv.athena.revenue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.revenue.api.MiddleRevenueConfig;
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams;
import tv.athena.revenue.payui.YYPayUIKit;

public final class RevenueManager {
    public static final int CODE_UNPAID = -1;
    private static final String TAG = "RevenueManager";
    private static final RevenueManager INSTANCE = new RevenueManager();
    private final Map<String, Revenue> revenues = new ConcurrentHashMap<>();

    public static RevenueManager instance() {
        return INSTANCE;
    }

    private static String key(int appId, int useChannel) {
        return appId + "_" + useChannel;
    }

    public void addRevenueConfig(MiddleRevenueConfig config) {
        revenues.put(key(config.getAppId(), config.getUseChannel()), new Revenue(config));
    }

    public void removeRevenueConfig(int appId, int useChannel) {
        revenues.remove(key(appId, useChannel));
    }

    /** Null when no kit was created for the pair. */
    public Revenue getRevenue(int appId, int useChannel) {
        return revenues.get(key(appId, useChannel));
    }

    public Revenue getMiddleRevenue(int appId, int useChannel) {
        return getRevenue(appId, useChannel);
    }

    public static final class Revenue {
        private final PayService payService;

        Revenue(MiddleRevenueConfig config) {
            payService = new PayService(config);
        }

        public PayService getAppPayService() {
            return payService;
        }

        public PayService getMiddlePayService() {
            return payService;
        }
    }

    public static final class PayService {
        private final MiddleRevenueConfig config;
        private final List<IAppPayServiceListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());

        PayService(MiddleRevenueConfig config) {
            this.config = config;
        }

        /** WeChat pay needs the WeChat app; Alipay falls back to its web page. */
        public boolean isSupported(Activity activity, PayType payType) {
            if (payType != PayType.WECHAT_PAY) {
                return true;
            }
            try {
                activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public void addPayListener(IAppPayServiceListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void payWithProductInfo(MiddlePayWithProductInfoParams params) {
            RLog.info(TAG, "payWithProductInfo " + params.getPayType() + " uid:" + params.getUid() + " product:"
                + params.getProductInfo() + " server:" + config.getHttpUrl());
            IPayCallback<String> callback = params.getCallback();
            String unpaid = "unpaid: no billing server (stand-in)";
            main.post(() -> {
                if (callback != null) {
                    callback.onPayStart();
                    callback.onFail(CODE_UNPAID, unpaid, new PayCallBackBean());
                }
                YYPayUIKit kit = YYPayUIKit.getUIKit(config.getAppId(), config.getUseChannel());
                if (kit != null) {
                    kit.onPayFail(CODE_UNPAID, unpaid);
                }
            });
        }
    }
}
