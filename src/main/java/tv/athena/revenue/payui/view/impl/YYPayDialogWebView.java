/*
 * Hosts a payment web page inside a dialog. The constructor reads the view parameters, sizes the
 * layout, creates a YYPayWebView for the url and registers itself in WebTransmitProcessorCache so
 * other pages can push text to it. The page calls back through jsInterfaceProcessor to start
 * native pay flows, open new pages, resize the dialog, show native dialogs and fetch a token or
 * environment JSON. Native results return by loading a javascript: string or a URL into the same
 * web view. The hosting dialog drives the lifecycle through setCallback, attachWindow,
 * onDialogBackPressed, onDialogCancel and onDialogStop. When the url is empty no web view is
 * created, payWebView stays null, and every load call here is skipped by its null check.
 */
package tv.athena.revenue.payui.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInMain;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;
import com.yy.mobile.framework.revenuesdk.payapi.utils.HiidoUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.athena.revenue.api.MiddleRevenueConfig;
import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.IYYPayUiKit;
import tv.athena.revenue.payui.R;
import tv.athena.revenue.payui.YYPayUIKit;
import tv.athena.revenue.payui.activity.PayCommonWebActivity;
import tv.athena.revenue.payui.controller.impl.PayWebViewCallHelper;
import tv.athena.revenue.payui.controller.impl.webpay.WebPayApiImpl;
import tv.athena.revenue.payui.model.NativeOperationParams;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.model.TopUiParams;
import tv.athena.revenue.payui.model.UrlParams;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.model.WebDialogParamsKt;
import tv.athena.revenue.payui.statistic.PayUIEventStatisticsUtil;
import tv.athena.revenue.payui.utils.CommonUtils;
import tv.athena.revenue.payui.utils.GsonUtil;
import tv.athena.revenue.payui.utils.JsDialogHandler;
import tv.athena.revenue.payui.utils.JsCallbackHelper;
import tv.athena.revenue.payui.utils.PaySupportUtil;
import tv.athena.revenue.payui.utils.ResolutionUtils;
import tv.athena.revenue.payui.utils.SystemThemeUtil;
import tv.athena.revenue.payui.utils.ThemeUtil;
import tv.athena.revenue.payui.utils.UrlLogUtils;
import tv.athena.revenue.payui.utils.ViewUtils;
import tv.athena.revenue.payui.view.IAppBackForeChangeListener;
import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.WindowParams;
import tv.athena.revenue.payui.view.dialog.CancelType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;
import tv.athena.revenue.payui.webview.BackEventDelegateParams;
import tv.athena.revenue.payui.webview.CallbackMethod;
import tv.athena.revenue.payui.webview.IWebTransmitProcessApi;
import tv.athena.revenue.payui.webview.JsDialogParams;
import tv.athena.revenue.payui.webview.SimpleJsInterfaceProcessor;
import tv.athena.revenue.payui.webview.UpdatePageParam;
import tv.athena.revenue.payui.webview.UrlPageParams;
import tv.athena.revenue.payui.webview.UrlPageType;
import tv.athena.revenue.payui.webview.WebTransmitProcessorCache;

/**
 * The view is both the dialog's content (getContentView returns it) and the IWebTransmitProcessApi
 * stored in the cache under webTransmitKey, so text sent to it from outside reaches the page
 * through onMessage or postMessage.
 */
public class YYPayDialogWebView extends LinearLayout implements IPayDialogWebView, IWebTransmitProcessApi {
    private final String TAG = "YYPayDialogWebView";
    /**
     * Null until startLoadWebView runs with a non-empty url; every method that loads into it
     * checks for null first.
     */
    private YYPayWebView payWebView;
    private IYYPayUiKit payUiKit;
    private String url;
    private PayUIKitConfig uiKitConfig;
    /**
     * May be null: then scene is 1, the background stays transparent, and there are no dialog
     * options, so url is null and no page loads.
     */
    private ViewParams viewParams;
    private String webContext;
    private PayDialogType payDialogType;
    private FrameLayout webContainer;
    /**
     * Defaults to 1 when there are no view params.
     */
    private int scene;
    private Window window;
    private String webInitParams;
    private DialogAppBackForeChangeListener mAppBackForeChangeListener; // 应用前后台切换监听
    private int appId;
    private int userChannel;
    /**
     * Passed to the pay-amount flow and as an extra to pages opened in a new window.
     */
    private int currencyType = 0;
    @Nullable
    private PayFlowType payFlowType;
    @Nullable
    private IWebTransmitProcessApi webTransmitApi;
    @Nullable
    private String webTransmitKey;
    /**
     * Created once in startLoadWebView, pairing the processor supplied by the caller with this
     * view.
     */
    private Pair<IWebTransmitProcessApi, IWebTransmitProcessApi> webTransmitPair;
    private boolean bgTransparent = true; // 背景是否透明
    private IAppPayService appPayService;
    /**
     * Set by the page through setBackEventDelegate; while it names a callback method, back presses
     * go to the page instead of closing the dialog.
     */
    private BackEventDelegateParams backEventParams;
    private String orderId = "";
    private Activity activity;
    private Callback callback;
    /**
     * Created on the first showDialog request and reused after that.
     */
    private JsDialogHandler jsDialogHandler;

    @Override
    public void setCallback(final Callback callback) {
        this.callback = callback;
        if (callback != null && TextUtils.isEmpty(url)) {
            // posted: the caller shows the dialog only after it sets the callback
            RunInMain.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(-1, "url from web is empty");
                }
            });
        }
    }

    /**
     * The order of the steps below matters: the url must be parsed before initView, because
     * initView sizes the layout and then loads that url; the cache registration comes after the
     * view and web view exist.
     */
    public YYPayDialogWebView(Activity activity, int appId, int userId,
                              @Nullable ViewParams viewParams,
                              @Nullable PayUIKitConfig uiKitConfig,
                              int currencyType,
                              @Nullable PayFlowType payFlowType,
                              @Nullable IWebTransmitProcessApi webTransmitProcessApi,
                              @Nullable String webContext
    ) {
        super(activity);
        this.appId = appId;
        this.userChannel = userId;
        this.activity = activity;
        this.uiKitConfig = uiKitConfig;
        this.viewParams = viewParams;
        this.currencyType = currencyType;
        this.payFlowType = payFlowType;
        this.webTransmitApi = webTransmitProcessApi;
        // Both are looked up from appId and userId; payUiKit is only logged here, while later
        // lookups of config and web pay API query YYPayUIKit again on each call.
        this.appPayService = CommonUtils.getAppPayService(appId, userId);
        this.payUiKit = YYPayUIKit.getUIKit(this.appId, this.userChannel);
        this.webInitParams = (this.viewParams != null) ? this.viewParams.webInitParams : null;
        this.scene = (this.viewParams != null) ? this.viewParams.scene : 1;
        this.webContext = webContext;
        if (this.viewParams != null) {
            // With view params present, only the exact string "1" keeps the background
            // transparent; null or any other value turns it off.
            bgTransparent = "1".equals(this.viewParams.isBgTransparent);
        }
        parseWebJsonParams((this.viewParams != null) ? this.viewParams.dialogOptions : null);
        initView(activity);
        // for JS transmit
        webTransmitKey = buildWebTransmitKey();
        // Removed again in onDialogCancel; until then, messages routed through the cache under
        // this key land in this view.
        WebTransmitProcessorCache.INSTANCE.addProcessor(webTransmitKey, this);
        RLog.info(TAG, "init: webContext=" + webContext + ", payFlowType=" + payFlowType + ", " + "mWebInitParams: " + this.webInitParams + ", " + "this=" + this);
    }

    private String buildWebTransmitKey() {
        // The hash code tells two live dialogs apart, so each registers under its own key.
        return "YYPayDialogWebView@" + this.hashCode();
    }

    private void initView(@NonNull Activity activity) {
        // Wraps the activity in the UI kit's theme so the inflated layout picks up the configured
        // styles.
        Context context = new ContextThemeWrapper(activity, ThemeUtil.INSTANCE.getThemeResId(uiKitConfig));
        // Inflates straight into this LinearLayout; webContainer is the frame that later holds the
        // web view.
        LayoutInflater.from(context).inflate(R.layout.x0, this, true);
        webContainer = findViewById(R.id.N0);
        // Any exception while sizing is logged and swallowed, so the inflated sizes stay and the
        // page still loads.
        try {
            updateDialogLayout(viewParams.dialogOptions);
        } catch (Exception e) {
            RLog.error(TAG, "updateDialogLayout: error=" + e.getLocalizedMessage());
        }
        startLoadWebView();
    }

    @Override
    public void attachWindow(@Nullable Window window) {
        RLog.info(getLogTag(), "attachWindow window:" + window);
        this.window = window;
        if (this.viewParams != null) {
            refreshWindow(this.viewParams.windowParams);
        }
    }

    @Override
    public void refreshWindow(@Nullable WindowParams windowParams) {
        RLog.info(getLogTag(), "refreshWindow params:" + windowParams + " mWindow:" + this.window);
        // Before attachWindow there is no window, so the call is dropped; the params are not
        // stored in that case either.
        if (this.window == null) {
            return;
        }
        if (windowParams == null) {
            return;
        }
        // Keeping the latest params in viewParams means a later attachWindow applies them again.
        if (this.viewParams != null) {
            this.viewParams.windowParams = windowParams;
        }
        WindowManager.LayoutParams layoutParams = this.window.getAttributes();
        // Only the dim amount behind the dialog is taken from the params.
        layoutParams.dimAmount = windowParams.dimAmount;
        try {
            this.window.setAttributes(layoutParams);
        } catch (Exception e) {
            RLog.error(getLogTag(), "refreshWindow e:" + e);
        }
    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public void onDialogStart() {

    }

    @Override
    public void onDialogCancel(CancelType cancelType) {
        RLog.info(TAG, "onDialogCancel cancelType:" + cancelType);
        WebTransmitProcessorCache.INSTANCE.removeProcessor(webTransmitKey);
        if (cancelType == CancelType.ON_START_SHOW_FAIL) {

        }
    }

    @Override
    public void onDialogStop() {
        RLog.info(TAG, "onDialogStop mOrderId:" + orderId);
        unregisterAppBackForeChangeListener();
    }

    @Override
    public boolean onDialogBackPressed(DialogInterface dialogInterface, CancelType cancelType) {
        return dispatchBackEvent2Js();
    }

    private boolean dispatchBackEvent2Js() {
        // Needs a stored back delegate with a non-empty method name and a created web view;
        // otherwise returns false so the normal back handling goes on.
        if (backEventParams == null || TextUtils.isEmpty(backEventParams.getCallbackMethod()) || payWebView == null) {
            RLog.info(TAG, "dispatchBackEvent2Js: ignore");
            return false;
        }
        RLog.info(TAG, "dispatchBackEvent2Js: invoke");
        String callbackMethod = backEventParams.getCallbackMethod();
        // The callback is built without arguments, so the page function is called with no payload.
        String jsCallback = JsCallbackHelper.INSTANCE.buildJsCallback(callbackMethod, null);
        payWebView.load(jsCallback);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RLog.info(TAG, "onKeyDown: " + keyCode);
        // Handles the back key when the view itself gets key events; the page delegate gets first
        // chance, same as onDialogBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && dispatchBackEvent2Js()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the web view through a WeakReference, so the listener does not keep it in memory; both
     * callbacks only log its current value.
     */
    public static class DialogAppBackForeChangeListener implements IAppBackForeChangeListener {
        public final WeakReference<YYPayWebView> payWebViewRef;

        public DialogAppBackForeChangeListener(WeakReference<YYPayWebView> ref) {
            payWebViewRef = ref;
        }

        @Override
        public void onAppForeToBackground() {
            RLog.info("DialogAppBackForeChangeListener", "onAppForeToBackground payWebView:" + payWebViewRef.get());
        }

        @Override
        public void onAppBackToForeground() {
            RLog.info("DialogAppBackForeChangeListener", "onAppBackToForeground payWebView:" + payWebViewRef.get());
        }
    }

    public String getLogTag() {
        return TAG + "@" + this.hashCode();
    }

    /**
     * Starts the pay-amount flow; the result may come on any thread, so the page update is posted
     * to the activity's UI thread.
     */
    private void handlePayAmount(@NonNull NativeOperationParams nativeData) {
        PayWebViewCallHelper.openPayAmount(appId, userChannel, currencyType, activity, nativeData, payFlowType, new PayWebViewCallHelper.JsCallResult() {
            @Override
            public void onResult(boolean success, int errCode, String errMsg, final String json) {
                // Checked here and again inside the runnable, because the activity can finish
                // between the post and the run.
                if (isActivityValid()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityValid()) {
                                if (!TextUtils.isEmpty(json)) {
                                    if (payWebView != null) {
                                        payWebView.load(json);
                                    }
                                } else {
                                    // no result script: reload the dialog page
                                    if (payWebView != null && url != null && !url.isEmpty()) {
                                        payWebView.load(url);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void handleOpenPay(@NonNull NativeOperationParams nativeData) {
        // Passes webContext along with the order data; the script handed back is loaded into the
        // page on the main thread.
        PayWebViewCallHelper.openOrderPayChannel(appId, userChannel, payFlowType, activity, nativeData, webContext, new PayWebViewCallHelper.JsCallProvider() {
            @Override
            public void onJsReady(String resultJs) {
                RunInMain.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the view's context for the alive check, while the other handlers
                        // check the stored activity.
                        if (!ViewUtils.INSTANCE.isActivityAlive(getContext())) {
                            RLog.info(TAG, "onSuccess activity not valid");
                            return;
                        }
                        if (payWebView != null && !TextUtils.isEmpty(resultJs)) {
                            payWebView.load(resultJs);
                        }
                    }
                });
            }
        });
    }

    private void handleOpenOrderPay(@NonNull NativeOperationParams nativeData) {
        // Same flow as handleOpenPay but without webContext; an empty result script leaves the
        // page as it is.
        PayWebViewCallHelper.openOrderPay(appId, userChannel, payFlowType, activity, nativeData, new PayWebViewCallHelper.JsCallProvider() {
            @Override
            public void onJsReady(String resultJs) {
                RunInMain.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityValid()) {
                            return;
                        }
                        if (payWebView != null && !TextUtils.isEmpty(resultJs)) {
                            payWebView.load(resultJs);
                        }
                    }
                });
            }
        });
    }

    private PayUIKitConfig getPayUIKitConfig() {
        // Queried from YYPayUIKit on each call, so it reflects the kit's current config rather
        // than the uiKitConfig given to the constructor.
        YYPayUIKit yyPayUiKit = YYPayUIKit.getUIKit(appId, userChannel);
        if (yyPayUiKit == null) {
            RLog.error(TAG, "getPayUIKitConfig() error yyPayUIKit null");
            return null;
        }
        return yyPayUiKit.getPayUIKitConfig();
    }

    /**
     * Null when no kit exists for this appId and channel; callers then skip the action.
     */
    private WebPayApiImpl getWebPayApi() {
        YYPayUIKit yyPayUiKit = YYPayUIKit.getUIKit(appId, userChannel);
        if (yyPayUiKit == null) {
            RLog.error(TAG, "geWebPayApi() error yyPayUIKit null");
            return null;
        }
        return yyPayUiKit.getWebPayImpl();
    }

    private boolean isActivityValid() {
        // False for a null, finishing or destroyed activity; posted work checks this before
        // touching the web view.
        return activity != null && !(activity.isDestroyed() || activity.isFinishing());
    }

    private void handleOpenZfbPaySign(@NonNull NativeOperationParams params) {
    }

    private void parseWebJsonParams(WebDialogOptions params) {
        // No options means a null url, and then startLoadWebView creates no web view.
        url = (params != null) ? params.url : null;
        payDialogType = (this.viewParams != null) ? this.viewParams.payDialogType : null;
        RLog.info(getLogTag(), "parseWebJsonParams params=" + params + " mPayDialogType=" + payDialogType + " mScene=" + scene);
        // From the constructor callback is still null, so only the log happens here; setCallback
        // reports the error later.
        if (TextUtils.isEmpty(url)) {
            RLog.info(getLogTag(), "parseWebJsonParams error mUrl:" + url);
            if (callback != null) {
                callback.onError(-1, "url from web is empty");
            }
        }
    }

    private void registerAppBackForeChangeListener() {
        // Built once and reused; it wraps whatever web view exists at the time of the first call.
        if (mAppBackForeChangeListener == null) {
            mAppBackForeChangeListener = new DialogAppBackForeChangeListener(new WeakReference<YYPayWebView>(payWebView));
        }
        RLog.info(TAG, "registerAppBackForeChangeListener mAppBackForeChangeListener:" + mAppBackForeChangeListener + " mPayUiKit:" + payUiKit);
    }

    private void unregisterAppBackForeChangeListener() {
        RLog.info(TAG, "unregisterAppBackForeChangeListener mAppBackForeChangeListener:" + mAppBackForeChangeListener + " mPayUiKit:" + payUiKit);
    }

    /**
     * Needs the url from parseWebJsonParams and the webContainer from inflation, so it must run
     * after both.
     */
    private void startLoadWebView() {
        RLog.info(getLogTag(), "startLoadWebView url:" + url);

        if (url != null && !url.isEmpty()) {
            if (webTransmitPair == null) {
                webTransmitPair = new Pair<>(webTransmitApi, this);
            }
            // Uses jsInterfaceProcessor, a field initialized before the constructor body runs, so
            // it is ready even though it is declared at the end of the class.
            payWebView = new YYPayWebView(activity, jsInterfaceProcessor);
            payWebView.load(url);
            // -1 is MATCH_PARENT for both sides, so the web view fills the container.
            webContainer.addView(payWebView, -1, -1);
            // Both this layout and the web view are cleared, so the dialog's dim shows through any
            // transparent parts of the page.
            if (bgTransparent) {
                this.setBackgroundColor(Color.TRANSPARENT);
                payWebView.setBackgroundColor(Color.TRANSPARENT);
            }
            registerAppBackForeChangeListener();
        }
    }

    /**
     * Width and height are fractions of the screen size. With a 1080 by 2340 screen, width 0.8 and
     * height 0 give newWidth 864 and newHeight 0, so only the width changes.
     */
    private void updateDialogLayout(@Nullable WebDialogOptions params) {
        if (params == null || params.sdkParam == null) {
            RLog.warn(TAG, "updateDialogLayout: ignore");
            return;
        }
        WebDialogOptions.WebDialogOptionsParam param = params.sdkParam;
        double width = param.width;
        double height = param.height;
        int screenHeight = ResolutionUtils.getScreenHeight(activity);
        int screenWidth = ResolutionUtils.getScreenWidth(activity);
        if (webContainer != null) {
            ViewGroup.LayoutParams containerLayoutParams = webContainer.getLayoutParams();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Before the view is attached it may have no layout params; a MATCH_PARENT pair is
            // made so the new sizes can still be set.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-1, -1);
            }
            int newWidth = 0;
            int newHeight = 0;
            if (width > 0) {
                newWidth = (int) (screenWidth * width);
            }
            if (height > 0) {
                newHeight = (int) (screenHeight * height);
            }
            // Zero or negative fractions leave that side unchanged; the container and this view
            // get the same pixel size.
            if (newWidth > 0) {
                containerLayoutParams.width = newWidth;
                layoutParams.width = newWidth;
            }
            if (newHeight > 0) {
                containerLayoutParams.height = newHeight;
                layoutParams.height = newHeight;
            }
            RLog.info(getLogTag(), "updateDialogLayout: screenHeight=" + screenHeight + ", screenWidth=" + screenWidth + ", newWidth=" + newWidth + ", newHeight=" + newHeight);
            webContainer.setLayoutParams(containerLayoutParams);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Calls the named page function with the environment JSON as its argument; an empty string is
     * passed when the kit config is missing.
     */
    public void evaluateJsCallback(CallbackMethod params) {
        String envParams = getEnvValuesSync();
        if (payWebView != null && params != null) {
            String callbackMethod = params.getCallbackMethod();
            String jsParams = JsCallbackHelper.INSTANCE.buildJsCallback(callbackMethod, envParams);
            payWebView.load(jsParams);
        }
    }


    @Override
    public void onMessage(String iparams) {
        RLog.info(getLogTag(), "onHandlerWebTransmit iparams:" + iparams);
        String jsMethod = "javascript:onWebTransmit(" + toJsArgument(iparams) + ")";
        RLog.info(getLogTag(), "onHandlerWebTransmit jsMethod:" + jsMethod + " params:" + iparams);
        if (payWebView != null) {
            payWebView.load(jsMethod);
        }
    }

    @Override
    public void postMessage(String type, String message) {
        RLog.info(getLogTag(), "onSendExternalMessage iparams:" + message);
        String jsMethod = "javascript:onExternalMessage(" + toJsArgument(message) + ")";
        RLog.info(getLogTag(), "onSendExternalMessage jsMethod:" + jsMethod + ", message=" + message);
        if (payWebView != null) {
            payWebView.load(jsMethod);
        }
    }

    /**
     * Turns text into a script argument. Null gives null; blank text gives an empty argument list,
     * as in onWebTransmit(). Otherwise one JSON value is read and anything after it is dropped.
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        if (value.trim().isEmpty()) {
            return "";
        }
        try {
            Object parsed = new JSONTokener(value).nextValue();
            // A parsed string is quoted again so it stays a string literal, e.g. input "ok" with
            // quotes becomes onWebTransmit("ok").
            if (parsed instanceof String) {
                return JSONObject.quote((String) parsed);
            }
            // Objects, arrays, numbers and booleans are written back as JSON text, e.g. {"a":1}
            // becomes onWebTransmit({"a":1}) and 42 becomes onWebTransmit(42).
            return String.valueOf(parsed);
        } catch (JSONException e) {
            // Text that fails to parse is passed as one quoted string.
            return JSONObject.quote(value);
        }
    }

    @Nullable
    private String getCurUrl() {
        return payWebView != null ? payWebView.getUrl() : "";
    }

    /**
     * 给JS提供环境参数
     */
    public String getEnvValuesSync() {
        // Returns an empty string when the kit, its config or its revenue config is missing, or
        // when building the JSON fails, so callers always get a string.
        PayUIKitConfig uiKitConfig = getPayUIKitConfig();
        if (uiKitConfig == null || uiKitConfig.revenueConfig == null) {
            RLog.warn("YYPayDialogWebView", "getEnvValuesSync: empty");
            return "";
        }
        try {
            JSONObject params = new JSONObject();
            params.put("uid", uiKitConfig.revenueConfig.getUid());
            params.put("hostId", uiKitConfig.revenueConfig.getHostId());
            params.put("appid", appId);
            params.put("usedChannel", userChannel);
            params.put("appVersion", uiKitConfig.revenueConfig.getVersion());
            // The SDK version is a fixed string; the OS version is the API level written as text.
            params.put("sdkVersion", "4.4.15-custom");
            params.put("osVersion", Build.VERSION.SDK_INT + "");
            params.put("hdid", HiidoUtils.getHdid());
            params.put("oaId", uiKitConfig.revenueConfig.getOaId());
            // Dark mode is sent as "1" or "0" rather than a boolean.
            boolean isDark = SystemThemeUtil.isDarkMode(getContext().getApplicationContext());
            params.put("styleDark", isDark ? "1" : "0");
            // The business environment object is turned into a JSON string by Gson, so the page
            // gets it as a nested string, not a nested object.
            String bzConfig = GsonUtil.INSTANCE.toJson(uiKitConfig.revenueConfig.getBzEnvInfo());
            params.put("X-BzEnv", bzConfig);
            return params.toString();
        } catch (JSONException e) {
            RLog.error("YYPayDialogWebView", "getEnvValue error" + e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * All calls from the page land here; work that touches the web view is moved to the main
     * thread, and each load is skipped when the web view is null.
     */
    private final SimpleJsInterfaceProcessor jsInterfaceProcessor = new SimpleJsInterfaceProcessor() {
        @Override
        public void openPage(final String url) {
            RLog.info(TAG, "onLoadJsMethod: " + url);
            // Loads the given URL or script into the same web view on the main thread, once the
            // activity is checked.
            RunInMain.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityValid() && payWebView != null) {
                                payWebView.load(url);
                            }
                        }
                    });
        }

        @Override
        public void openUrlPageInNewWindow(@Nullable final UrlPageParams urlPageParams) {
            RLog.info(TAG, "onOpenUrl: " + urlPageParams);
            // Nothing opens without params or a non-empty url; each optional title, icon and link
            // is added as an extra only when it is non-empty.
            if (urlPageParams != null) {
                TopUiParams topUiParams = new TopUiParams(
                        urlPageParams.title,
                        urlPageParams.rightTitle,
                        urlPageParams.rightTitleColor,
                        urlPageParams.rightUrl,
                        urlPageParams.rightIcon,
                        urlPageParams.rightIconTitle,
                        urlPageParams.rightIconUrl,
                        urlPageParams.pageType
                );
                UrlParams urlParams = new UrlParams(urlPageParams.url, urlPageParams.pageType);
                if (urlParams.url != null && !urlParams.url.isEmpty()) {
                    Intent commonWebActivityIntent = new Intent(YYPayDialogWebView.this.getContext(), PayCommonWebActivity.class);
                    if (topUiParams.title != null && !topUiParams.title.isEmpty()) {
                        commonWebActivityIntent.putExtra("EXTRA_TITLE", topUiParams.title);
                    }
                    if (topUiParams.rightTitle != null && !topUiParams.rightTitle.isEmpty()) {
                        commonWebActivityIntent.putExtra("EXTRA_RIGHT", topUiParams.rightTitle);
                    }
                    commonWebActivityIntent.putExtra("EXTRA_URL", urlParams.url);
                    if (topUiParams.rightUrl != null && !topUiParams.rightUrl.isEmpty()) {
                        commonWebActivityIntent.putExtra("EXTRA_RIGHT_URL", topUiParams.rightUrl);
                    }
                    if (topUiParams.rightIcon != null && !topUiParams.rightIcon.isEmpty()) {
                        commonWebActivityIntent.putExtra("EXTRA_RIGHT_ICON", topUiParams.rightIcon);
                    }
                    if (topUiParams.rightIconTitle != null && !topUiParams.rightIconTitle.isEmpty()) {
                        commonWebActivityIntent.putExtra("EXTRA_RIGHT_ICON_TITLE", topUiParams.rightIconTitle);
                    }
                    if (topUiParams.rightIconUrl != null && !topUiParams.rightIconUrl.isEmpty()) {
                        commonWebActivityIntent.putExtra("EXTRA_RIGHT_ICON_URL", topUiParams.rightIconUrl);
                    }
                    commonWebActivityIntent.putExtra("EXTRA_APP_ID", appId);
                    commonWebActivityIntent.putExtra("EXTRA_USER_CHANNEL", userChannel);
                    commonWebActivityIntent.putExtra("EXTRA_CURRENCY_TYPE", currencyType);
                    // One event is reported for every page opened; the wallet detail and
                    // other-recharge page types add a second event, matched by enum ordinal.
                    PayUIEventStatisticsUtil.reportEvent(appId, userChannel, "wallet_secondpage_title");
                    RLog.info("YYPayDialogWebView", "urlPageType=" + urlParams.pageType);
                    if (urlParams.pageType == UrlPageType.WALLET_DETAIL_PAGE.ordinal()) {
                        PayUIEventStatisticsUtil.reportEvent(appId, userChannel, "walletclickdetail");
                    } else if (urlParams.pageType == UrlPageType.RECHARGE_OTHER_PAGE.ordinal()) {
                        PayUIEventStatisticsUtil.reportEvent(appId, userChannel, "walletclickdetailother");
                    }
                    // Without a title, a log-safe form of the url is used as the page title.
                    String pageTitle = TextUtils.isEmpty(topUiParams.title) ? UrlLogUtils.toLogUrl(urlParams.url) : topUiParams.title;
                    PayCommonWebActivity.launch(YYPayDialogWebView.this.getContext(), payFlowType, commonWebActivityIntent, appId, userChannel,
                            pageTitle, false);
                }
            }
        }

        @Override
        public void setPageConfig(final String params) {
            // The JSON is parsed with Gson; both width and height must be present, else the layout
            // is left alone.
            if (!TextUtils.isEmpty(params)) {
                UpdatePageParam updatePageParam = GsonUtil.INSTANCE.fromJson(params, UpdatePageParam.class);
                RLog.info(TAG, "onHandlerUpdateWebPage: " + updatePageParam);
                if (updatePageParam != null) {
                    if (updatePageParam.getWidth() != null && updatePageParam.getHeight() != null) {
                        WebDialogOptions options = new WebDialogOptions();
                        options.sdkParam = new WebDialogOptions.WebDialogOptionsParam();
                        // Values are the same screen fractions as the dialog options; e.g. 0.9 and
                        // 0.6 on a 1080 by 2340 screen give 972 by 1404 pixels.
                        options.sdkParam.width = updatePageParam.getWidth().floatValue();
                        options.sdkParam.height = updatePageParam.getHeight().floatValue();
                        updateDialogLayout(options);
                    }
                }
            }
        }

        @Override
        public void performNativeOperation(@Nullable final NativeOperationParams nativeData) {
            RLog.infoFormat("YYPayDialogWebView", "onNativeOperation: %s", nativeData);
            // Nothing runs for null data or a dead activity; the action string picks one handler,
            // the first match returns, and unknown actions are ignored.
            if (nativeData != null) {
                if (!isActivityValid()) {
                    RLog.warn("YYPayDialogWebView", "onNativeOperation: ignore");
                    return;
                }
                if ("openOrderPayChannel".equals(nativeData.action)) {
                    handleOpenPay(nativeData);
                    return;
                }
                if ("clickBanner".equals(nativeData.action)) {
                    PayWebViewCallHelper.handleClickBanner(appId, userChannel, payFlowType, nativeData);
                    return;
                }
                if ("openWebPageInApp".equals(nativeData.action)) {
                    PayWebViewCallHelper.openWebPageInApp(appId, userChannel, payFlowType, nativeData);
                    return;
                }
                if ("openFeedbackPage".equals(nativeData.action)) {
                    PayWebViewCallHelper.openFeedbackPage(appId, userChannel);
                    return;
                }
                if ("openZFBPaySign".equals(nativeData.action)) {
                    handleOpenZfbPaySign(nativeData);
                    return;
                }
                if ("openPay".equals(nativeData.action)) {
                    PayWebViewCallHelper.openPay(appId, userChannel, activity, nativeData, payWebView);
                    return;
                }
                if ("openOrderPay".equals(nativeData.action)) {
                    handleOpenOrderPay(nativeData);
                    return;
                }
                if ("openPayAmount".equals(nativeData.action)) {
                    handlePayAmount(nativeData);
                    return;
                }
                // Closing is left to the caller's onClose, run on the main thread; the view does
                // not dismiss itself.
                if ("closeWebPage".equals(nativeData.action)) {
                    RunInMain.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onClose();
                            }
                        }
                    });
                }
            }
        }

        @Nullable
        @Override
        public String getName() {
            // Same tag as the logs, so the name includes this instance's hash code.
            return getLogTag();
        }

        @Override
        @NonNull
        public String getToken() {
            // Each missing link, from kit to config to token callback, logs and returns an empty
            // string, which keeps the non-null contract.
            YYPayUIKit yyPayUiKit = YYPayUIKit.getUIKit(appId, userChannel);
            if (yyPayUiKit == null) {
                RLog.error(TAG, "getToken() yyPayUIKit null");
                return "";
            }
            PayUIKitConfig config = yyPayUiKit.getPayUIKitConfig();
            if (config == null) {
                RLog.error(TAG, "getToken()  payUIKitConfig null");
                return "";
            }
            MiddleRevenueConfig revenueConfig = config.revenueConfig;
            if (revenueConfig == null) {
                RLog.error(TAG, "getToken()  revenueConfig null");
                return "";
            }
            IToken iToken = revenueConfig.getTokenCallback();
            if (iToken == null) {
                RLog.error(TAG, "getToken()  iToken null");
                return "";
            }
            return iToken.onUpdateToken();
        }

        @Override
        public boolean isSupportPay(@Nullable final String payChannel, @Nullable final String payMethod) {
            // Delegates to PaySupportUtil with this dialog's activity, app id and channel.
            return PaySupportUtil.isSupportPay(activity, appId, userChannel, payChannel, payMethod);
        }

        @Override
        public void showToast(final String message) {
            // The message is only forwarded, with webContext or an empty string as its target;
            // nothing is shown here when the web pay API is missing.
            WebPayApiImpl webPayApi = getWebPayApi();
            if (webPayApi != null) {
                if (webContext != null) {
                    webPayApi.forwardMessage(webContext, message);
                } else {
                    webPayApi.forwardMessage("", message);
                }
            }
        }

        @Override
        @Nullable
        public String getTitleText() {
            // Returns the web init params from the view params, or an empty string.
            return webInitParams != null ? webInitParams : "";
        }

        @Override
        public void setNavigationTitle(String title) {
            RLog.info(TAG, "onOpenWebDialog");
            // Opens a new web dialog on the main thread from the given title, turned into dialog
            // params; it needs both the web pay API and an activity.
            WebPayApiImpl webPayApi = getWebPayApi();
            if (webPayApi == null) {
                return;
            }
            if (activity == null) {
                return;
            }
            webPayApi.startWebDialogOnMain(activity, WebDialogParamsKt.toWebDialogParams(title), null);
        }

        @Override
        public void setCallbackMethod(CallbackMethod params) {
            // Runs the named page function with the environment JSON as its argument.
            evaluateJsCallback(params);
        }

        @Override
        public void setPageTitle(final String iparams) {
            RLog.info(TAG, "onWebTransmit: param=" + iparams);
            // Passes the text to the processor the cache returns as previous; when that is another
            // instance of this view, its page gets an onWebTransmit call.
            IWebTransmitProcessApi preProcessor = WebTransmitProcessorCache.INSTANCE.getPreProcessor();
            RLog.info(TAG, "onWebTransmit: previous hit=" + (preProcessor != null));
            if (preProcessor != null) {
                preProcessor.onMessage(iparams);
            }
        }

        @Override
        public void showDialog(@NonNull final JsDialogParams params) {
            if (jsDialogHandler == null) {
                // Built with the constructor's uiKitConfig on first use and reused for later
                // dialogs.
                jsDialogHandler = new JsDialogHandler(uiKitConfig);
            }
            jsDialogHandler.showDialog(activity, params, new JsDialogHandler.DialogListener() {
                @Override
                public void onPositive() {
                    // Each button runs its own page callback; an empty method name for a button
                    // means nothing is called.
                    callJs(params.getPositiveCallbackMethod());
                }

                @Override
                public void onNegative() {
                    callJs(params.getNegativeCallbackMethod());
                }
            });
        }

        private void callJs(String callbackMethod) {
            // Loads the named page function with no arguments; it is skipped when there is no web
            // view.
            if (payWebView != null && !TextUtils.isEmpty(callbackMethod)) {
                payWebView.load(JsCallbackHelper.INSTANCE.buildJsCallback(callbackMethod, null));
            }
        }

        @Override
        public void setBackEventDelegate(BackEventDelegateParams params) {
            RLog.info(TAG, "onSetJsBackEventDelegate: " + params);
            // Each call replaces the stored delegate; it is read on every back press.
            backEventParams = params;
        }

        @Nullable
        @Override
        public String getCurrentUrl() {
            // Returns the same environment JSON as getEnvValuesSync, not the page address.
            return getEnvValuesSync();
        }

        @Override
        public Activity getActivity() {
            // The activity given to the constructor; it may be finishing, so callers check it
            // first.
            return activity;
        }
    };

}
