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
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.revenue.api.MiddleRevenueConfig;
import tv.athena.revenue.api.pay.params.AppCustomExpand;
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams;
import tv.athena.revenue.api.pay.params.PayFlowType;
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

    /** The pay service of the pair, null when no kit was created for it. */
    public PayService getYYPayMiddleService(int appId, int useChannel) {
        Revenue revenue = getRevenue(appId, useChannel);
        return revenue == null ? null : revenue.getMiddlePayService();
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

    public static final class PayService implements IAppPayService {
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

        @Override
        public void addPayListener(IAppPayServiceListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removePayListener(IAppPayServiceListener listener) {
            listeners.remove(listener);
        }

        public void payWithProductInfo(MiddlePayWithProductInfoParams params) {
            RLog.info(TAG, "payWithProductInfo " + params.getPayType() + " uid:" + params.getUid() + " product:"
                + params.getProductInfo() + " server:" + config.getHttpUrl());
            answerUnpaid(params.getCallback(), new PayCallBackBean());
        }

        /** A pay of the pay UI kit's flows (a web page's, the wallet's); reqCtx is the id its results carry. */
        public void requestPay(Activity activity, PayFlowType flowType, PayType payType, ProductInfo productInfo,
                               AppCustomExpand appCustomExpand, Map<String, String> expand, IPayCallback<?> callback,
                               String reqCtx, String signOrderUrl, String payPageUrl, String scene, int currencyType) {
            RLog.info(TAG, "requestPay " + flowType + " " + payType + " reqCtx:" + reqCtx + " product:" + productInfo
                + " scene:" + scene + " currencyType:" + currencyType + " server:" + config.getHttpUrl());
            PayCallBackBean bean = new PayCallBackBean();
            if (appCustomExpand != null) {
                bean.setAppClientExpand(appCustomExpand.appClientExpand);
            }
            answerUnpaid(callback, bean);
        }

        /** WeChat's answer to a pay: no billing server confirms a charge, so a success ends unpaid too. */
        public void onWxPayResult(int code, String msg) {
            answerUnpaid(null, null, code == 0 ? CODE_UNPAID : code, msg);
        }

        private void answerUnpaid(IPayCallback<?> callback, PayCallBackBean bean) {
            answerUnpaid(callback, bean, CODE_UNPAID, "unpaid: no billing server (stand-in)");
        }

        private void answerUnpaid(IPayCallback<?> callback, PayCallBackBean bean, int code, String unpaid) {
            main.post(() -> {
                if (callback != null) {
                    callback.onPayStart();
                    callback.onFail(code, unpaid, bean);
                }
                YYPayUIKit kit = YYPayUIKit.getUIKit(config.getAppId(), config.getUseChannel());
                if (kit != null) {
                    kit.onPayFail(code, unpaid);
                }
            });
        }
    }
}
