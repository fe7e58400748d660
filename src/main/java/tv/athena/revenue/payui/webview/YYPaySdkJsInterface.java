/*
 * Lets script in a web page call into the app through a bridge object whose annotated methods are
 * canIUse, getToken, callAndroidAction and callAndroid. A request is named either by an action
 * string (callAndroidAction) or by a numeric code (callAndroid), and both routes reach the same
 * private handlers. The handlers parse the params JSON with one shared Gson instance and forward
 * the result to the IJsInterfaceProcessApi given to the constructor. UI work is moved onto the
 * main thread through a Handler bound to the main looper. Results for the page go back as a
 * JavaScript callback string passed to api.openPage.
 */
package tv.athena.revenue.payui.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import tv.athena.revenue.payui.model.NativeOperationParams;
import tv.athena.revenue.payui.utils.JsCallbackHelper;

/**
 * js调android的接口
 *
 */
public class YYPaySdkJsInterface { 
    private static final String TAG = "YYPaySdkJsInterface";
    /**
     * Numeric codes accepted by callAndroid. Codes 1 and 3 to 17 each have a case there. Code 2
     * has no case, so it reaches the default branch and nothing happens.
     */
    public static final int CODE_OPEN_URL = 1;
    public static final int CODE_RESERVED = 2;
    public static final int CODE_TOP_NAVIGATION = 3;
    public static final int CODE_OPEN_ORDER_PAY_CHANNEL = 4;
    public static final int CODE_CLICK_BANNER = 5;
    public static final int CODE_OPEN_WEB_PAGE_IN_APP = 6;
    public static final int CODE_OPEN_FEEDBACK_PAGE = 7;
    public static final int CODE_OPEN_ZFB_PAY_SIGN = 8;
    public static final int CODE_OPEN_PAY = 9;
    public static final int CODE_OPEN_PAY_AMOUNT = 10;
    public static final int CODE_CLOSE_WEB_PAGE = 11;
    public static final int CODE_LOG = 12;
    public static final int CODE_COPY_CLIPBOARD = 13;
    public static final int CODE_TOAST = 14;
    public static final int CODE_SHOW_DIALOG = 15;
    public static final int CODE_HOOK_BACK = 16;
    public static final int CODE_GET_ENV_VALUES = 17;
    /**
     * Action names accepted by callAndroidAction. The first three get a value returned directly
     * from that call instead of through a callback.
     */
    public static final String JS_GET_ENV_VALUES = "getEnvValues";
    public static final String JS_GET_INTIAL_PARAMS = "getIntialParams";
    public static final String JS_GET_TOKEN = "getToken";
    public static final String JS_WRITE_WEB_LOG = "writeWebLog";
    public static final String JS_TOAST = "toast";
    public static final String JS_COPY_CLIPBOARD = "copyClipboard";

    /**
     * Operation names. Nine of them are passed to handleNativeOperation without parsing, and
     * callAndroid's legacy codes are mapped back onto eight of them.
     */
    public static final String OPEN_PAY = "openPay";
    public static final String OPEN_ORDER_PAY = "openOrderPay";
    public static final String OPEN_ORDER_PAY_CHANNEL = "openOrderPayChannel";
    public static final String OPEN_PAY_AMOUNT = "openPayAmount";
    public static final String OPEN_ZFB_PAY_SIGN = "openZFBPaySign";
    public static final String OPEN_FEEDBACK_PAGE = "openFeedbackPage";
    public static final String CLICK_BANNER = "clickBanner";
    public static final String OPEN_WEB_PAGE = "openWebPage";
    public static final String OPEN_WEB_DIALOG = "openWebDialog";
    public static final String OPEN_WEB_PAGE_IN_APP = "openWebPageInApp";
    public static final String CONFIG_NAVGATION = "configNavgation";
    public static final String CLOSE_WEB_PAGE = "closeWebPage";
    public static final String WEB_TRANSMIT = "webTransmit";
    public static final String SHOW_DIALOG = "showDialog";
    public static final String HIDE_NAVGATION = "hideNavgation";
    public static final String POST_NOTIFICATION = "postNotification";
    public static final String HOOK_BACK = "hookBack";
    public static final String UPDATE_WEB_PAGE = "updateWebPage";
    public static final String REPORT = "report";
    public static final String IS_SUPPORT_PAY = "isSupportPay";

    /**
     * Filled once in the static block with 26 names and only read afterwards. Each name has a
     * branch in dispatchAction, so canIUse answering true means the action is dispatched.
     */
    private static final List<String> JS_API_NAMES = new ArrayList<>();
    /**
     * Created once in the static block and shared by every handler and every instance of this
     * class. Gson instances hold no per-call state, so calls from the bridge thread and from the
     * main thread can share it.
     */
    private static Gson sGson = null;

    static {
        JS_API_NAMES.add(JS_GET_ENV_VALUES);
        JS_API_NAMES.add(JS_GET_INTIAL_PARAMS);
        JS_API_NAMES.add(JS_GET_TOKEN);
        JS_API_NAMES.add(JS_WRITE_WEB_LOG);
        JS_API_NAMES.add(JS_TOAST);
        JS_API_NAMES.add(JS_COPY_CLIPBOARD);

        JS_API_NAMES.add(OPEN_PAY);
        JS_API_NAMES.add(OPEN_ORDER_PAY);
        JS_API_NAMES.add(OPEN_ORDER_PAY_CHANNEL);
        JS_API_NAMES.add(OPEN_PAY_AMOUNT);
        JS_API_NAMES.add(OPEN_ZFB_PAY_SIGN);
        JS_API_NAMES.add(OPEN_FEEDBACK_PAGE);
        JS_API_NAMES.add(CLICK_BANNER);
        JS_API_NAMES.add(OPEN_WEB_PAGE);
        JS_API_NAMES.add(OPEN_WEB_DIALOG);
        JS_API_NAMES.add(OPEN_WEB_PAGE_IN_APP);
        JS_API_NAMES.add(CONFIG_NAVGATION);
        JS_API_NAMES.add(CLOSE_WEB_PAGE);
        JS_API_NAMES.add(WEB_TRANSMIT);
        JS_API_NAMES.add(SHOW_DIALOG);
        JS_API_NAMES.add(HIDE_NAVGATION);
        JS_API_NAMES.add(POST_NOTIFICATION);
        JS_API_NAMES.add(HOOK_BACK);
        JS_API_NAMES.add(UPDATE_WEB_PAGE);
        JS_API_NAMES.add(REPORT);
        JS_API_NAMES.add(IS_SUPPORT_PAY);

        sGson = new Gson();
    }

    /**
     * Can be null; every entry point and handler checks it before forwarding a request.
     */
    private IJsInterfaceProcessApi api;
    /**
     * Bound to the main looper whatever thread builds this object, so anything posted here runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public YYPaySdkJsInterface(IJsInterfaceProcessApi api) {
        this.api = api;
    }


    /**
     * 检测js api是否可用
     *
     * @param jsApiName 例如 toast。 参数不合法时，返回false，永远不会出现异常
     * @return 是否可用，true-可用
     */
    @JavascriptInterface
    public boolean canIUse(String jsApiName) {
        // A null or empty name returns false without a lookup. Otherwise the match is exact and
        // case-sensitive: "toast" returns true, "Toast" returns false.
        boolean canUse = false;
        if (!TextUtils.isEmpty(jsApiName)) {
            canUse = JS_API_NAMES.contains(jsApiName);
        }
        RLog.debug(TAG, "canIUse: jsApiName=" + jsApiName + ", can=" + canUse);
        return canUse;
    }

    @JavascriptInterface
    public String getToken() {
        // Read once into a local so that the null check and the call use the same reference.
        // Without an api the page receives an empty string.
        IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            return api.getToken();
        } else {
            RLog.error(TAG, "getToken() mOnJsCallInterface null");
            return "";
        }
    }


    @JavascriptInterface
    public String callAndroidAction(String action, String params) {
        // Any exception raised while dispatching is logged and turned into "" for the page,
        // including a JsonSyntaxException from a handler that has no catch of its own.
        try {
            return dispatchAction(action, params);
        } catch (Exception e) {
            RLog.error(TAG, "callAndroidAction: error=" + e.getMessage());
            return "";
        }
    }

    /**
     * Returns a real value only for the three getter actions. Every other action, known or
     * unknown, returns "" at once, and its work often runs later on the main thread.
     */
    private String dispatchAction(String action, String params) {
        IJsInterfaceProcessApi api = this.api;
        if (api == null) {
            RLog.error(TAG, "callAndroidAction: invalid api, action=" + action);
            return "";
        }
        RLog.info(TAG,
                "callAndroidAction: action=" + action + ", params=" + params + ", ow=" + this.api.getName());
        // The current URL is returned synchronously here. Code 17 in callAndroid delivers the same
        // value through a named JavaScript callback instead.
        if (JS_GET_ENV_VALUES.equals(action)) {
            return api.getCurrentUrl();
        }
        if (JS_GET_INTIAL_PARAMS.equals(action)) {
            return api.getTitleText();
        }
        if (JS_GET_TOKEN.equals(action)) {
            return api.getToken();
        }
        if (CONFIG_NAVGATION.equals(action)) {
            handleTopNavigationConfig(params);
            return "";
        }
        if (JS_TOAST.equals(action)) {
            handleJsToast(params);
            return "";
        }
        if (JS_COPY_CLIPBOARD.equals(action)) {
            // Posted through the handler even when already on the main thread, so the copy always
            // runs after this call has returned "".
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    handleCopyClipboard(params);
                }
            });
            return "";
        }
        if (JS_WRITE_WEB_LOG.equals(action)) {
            // Page log lines go under a separate "H5Log" tag, with params logged verbatim.
            RLog.info("H5Log", params);
            return "";
        }
        if (OPEN_WEB_PAGE.equals(action)) {
            handleOpenUrlInSdk(params);
            return "";
        }
        if (OPEN_WEB_DIALOG.equals(action)) {
            handleOpenWebDialog(params);
            return "";
        }
        if (OPEN_ORDER_PAY_CHANNEL.equals(action) || CLICK_BANNER.equals(action)
                || OPEN_WEB_PAGE_IN_APP.equals(action) || OPEN_FEEDBACK_PAGE.equals(action)
                || OPEN_ZFB_PAY_SIGN.equals(action) || OPEN_PAY.equals(action)
                || OPEN_ORDER_PAY.equals(action) || OPEN_PAY_AMOUNT.equals(action)
                || CLOSE_WEB_PAGE.equals(action)) {
            // isNeed is false on this string-action path. The legacy numeric path through
            // handleNativeOperationOld passes true for the same operations.
            handleNativeOperation(action, params, false);
            return "";
        }
        if (WEB_TRANSMIT.equals(action)) {
            handleWebTransmit(params);
            return "";
        }
        if (SHOW_DIALOG.equals(action)) {
            handleShowDialog(params);
            return "";
        }
        if (HIDE_NAVGATION.equals(action)) {
            handleHideNavigationBar(params);
            return "";
        }
        if (POST_NOTIFICATION.equals(action)) {
            handlePostNotification(params);
            return "";
        }
        if (HOOK_BACK.equals(action)) {
            handleHookBack(params);
            return "";
        }
        if (UPDATE_WEB_PAGE.equals(action)) {
            handleUpdateWebPage(params);
            return "";
        }
        if (REPORT.equals(action)) {
            handleReport(params);
            return "";
        }
        if (IS_SUPPORT_PAY.equals(action)) {
            // Its result reaches the page later through a callback, not through this return value.
            handleIsSupportPay(params);
        }
        return "";
    }

    private void handleIsSupportPay(final String params) {
        // Gson returns null for a null or empty params string, and the request is then dropped
        // with no callback to the page.
        final IsSupportPayParam payParams = sGson.fromJson(params, IsSupportPayParam.class);
        final IJsInterfaceProcessApi api = this.api;
        if (api == null || payParams == null) {
            return;
        }

        // The support check runs on a worker thread through RunInWork, and only the callback goes
        // back to the main thread. For example, callbackMethod "onPay" with a supported channel
        // gives buildJsCallback("onPay", "1"), which is passed to openPage; an unsupported channel
        // sends "0".
        RunInWork.run(new Runnable() {
            @Override 
            public final void run() {
                String payChannel = payParams.getPayChannel();
                String payMethod = payParams.getPayMethod();
                final boolean isSupport = api.isSupportPay(payChannel, payMethod);
                RLog.info(TAG,
                        "handlerIsSupportPay: params=" + params + ", isSupport=" + isSupport);
                runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        final String js = JsCallbackHelper.INSTANCE.buildJsCallback(payParams.getCallbackMethod(),
                                isSupport ? "1" : "0");
                        api.openPage(js);
                    }
                });
            }
        });
    }

    /**
     * The raw params string itself is the toast text; it is not parsed as JSON. A null string is
     * skipped on the main thread.
     */
    private void handlePostNotification(final String params) {
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    if (params != null) {
                        api.showToast(params);
                    }
                }
            });
        }
    }

    private void handleHookBack(final String params) {
        // A null or empty params string, or any other input that parses to null, is logged and
        // ignored.
        final BackEventDelegateParams backEventDelegateParams = sGson.fromJson(params, BackEventDelegateParams.class);
        if (backEventDelegateParams == null) {
            RLog.error(TAG, "handlerBackEventDelegate: ignore, invalid params");
            return;
        }
        final IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    // Only the value 1 installs the parsed params as the back-event delegate. Any
                    // other value, such as 0 or 2, clears the delegate by passing null.
                    int isHook = backEventDelegateParams.isHook();
                    if (isHook == 1) {
                        api.setBackEventDelegate(backEventDelegateParams);
                    } else {
                        api.setBackEventDelegate(null);
                    }
                }
            });
        }
    }

    private void handleHideNavigationBar(final String params) {
        final HideNavgationBarParam hideNavgationBarParam = sGson.fromJson(params, HideNavgationBarParam.class);
        if (hideNavgationBarParam == null) {
            RLog.error(TAG, "handlerHideNavgationBar: ignore, invalid params");
            return;
        } else {
            final IJsInterfaceProcessApi api = this.api;
            if (api != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        String hidden = hideNavgationBarParam.isHidden();
                        // Only the exact string "0" shows the bar. A missing field (null), "1" or
                        // "false" all hide it.
                        boolean isHide = !Objects.equals(hidden, "0");
                        api.hideNavigationBar(isHide);
                    }
                });
            }
        }
    }

    private void handleShowDialog(final String params) {
        // The parsed object is forwarded whole; this method checks none of its fields.
        final JsDialogParams dialogParams = sGson.fromJson(params, JsDialogParams.class);
        if (dialogParams == null) {
            RLog.error(TAG, "handlerShowDialog: ignore, invalid params");
            return;
        }
        final IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    api.showDialog(dialogParams);
                }
            });
        }
    }

    /**
     * Forwards the raw params string unchanged to api.closePage on the main thread.
     */
    private void handleReport(final String params) {
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    api.closePage(params);
                }
            });
        }
    }

    /**
     * The raw string is passed as the page config without parsing; a null string is skipped.
     */
    private void handleUpdateWebPage(final String params) {
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    if (params != null) {
                        api.setPageConfig(params);
                    }
                }
            });
        }
    }

    /**
     * Passes the raw params string, null included, to api.setPageTitle.
     */
    private void handleWebTransmit(final String params) {
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    api.setPageTitle(params);
                }
            });
        }
    }

    /**
     * Params stay as the raw string inside NativeOperationParams, so no JSON parsing happens on
     * this path and bad JSON cannot raise an error here.
     */
    private void handleNativeOperation(final String action, final String params, final boolean isNeed) {
        RLog.info(TAG, "handlerNativeOperation: action=" + action + ", params=" + params);
        final IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    NativeOperationParams nativeOperationParams =
                            new NativeOperationParams(action, params, isNeed);
                    api.performNativeOperation(nativeOperationParams);
                }
            });
        }
    }

    /**
     * Sends the raw params string to api.setNavigationTitle on the main thread.
     */
    private void handleOpenWebDialog(final String params) {
        RLog.info(TAG, "handlerOpenWebDialog: " + params);
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    api.setNavigationTitle(params);
                }
            });
        }
    }

    private void handleCopyClipboard(final String params) {
        try {
            // Stays 0 unless the clip was actually set, so the page learns about failure as well
            // as success.
            int state = 0;
            CopyClipboardParam copyClipboardParam = sGson.fromJson(params, CopyClipboardParam.class);
            if (copyClipboardParam != null && api != null) {
                Context activity = api.getActivity();
                if (activity != null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    // The clip gets the fixed label "label", and its text is the content field
                    // from the params.
                    ClipData clipData = ClipData.newPlainText("label", copyClipboardParam.content);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clipData);
                        state = 1;
                    }
                }
            }
            //通知web端状态
            if (copyClipboardParam != null && !TextUtils.isEmpty(copyClipboardParam.callback)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", state);
                String stateStr = jsonObject.toString();
                String js = "javascript:" + copyClipboardParam.callback + "(" + stateStr + ")";
                api.openPage(js);
            }
        } catch (Exception e) {
            // A parse failure or JSONException ends here, and the page receives no callback.
            RLog.error(TAG, "handlerCopyClipboard: error=" + e.getMessage());
        }
    }

    /**
     * 用于和java约定的方法
     *
     * @param code   约定的数字
     * @param params json字符串。该字符串根据各个参数定义而定
     */
    @JavascriptInterface
    public void callAndroid(int code, final String params) {
        // Runs on the WebView bridge thread. There is no surrounding catch as in
        // callAndroidAction, so an exception from a handler without its own try leaves this
        // method.
        RLog.info(TAG,
                "callAndroid: code=" + code + ", params=" + params + ", ow=" + this.api.getName());

        switch (code) {
            case CODE_OPEN_URL:
                handleOpenUrlInSdk(params);
                break;
            case CODE_TOP_NAVIGATION:
                handleTopNavigationConfig(params);
                break;
            case CODE_OPEN_ORDER_PAY_CHANNEL:
            case CODE_CLICK_BANNER:
            case CODE_OPEN_WEB_PAGE_IN_APP:
            case CODE_OPEN_FEEDBACK_PAGE:
            case CODE_OPEN_ZFB_PAY_SIGN:
            case CODE_OPEN_PAY:
            case CODE_OPEN_PAY_AMOUNT:
            case CODE_CLOSE_WEB_PAGE:
                // Legacy codes are turned into action names first. No code maps to openOrderPay,
                // which can only be reached through callAndroidAction.
                handleNativeOperationOld(code, params);
                break;
            case CODE_LOG:
                RLog.info("H5Log", params);
                break;
            case CODE_COPY_CLIPBOARD:
                // Posted the same way as the string-action path, so the copy always runs on the
                // main thread after this method returns.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        handleCopyClipboard(params);
                    }
                });
                break;
            case CODE_TOAST:
                handleJsToast(params);
                break;
            case CODE_SHOW_DIALOG:
                handleShowDialog(params);
                break;
            case CODE_HOOK_BACK:
                handleHookBack(params);
                break;
            case CODE_GET_ENV_VALUES:
                // Unlike the getEnvValues action, the URL comes back through the callback named in
                // params.
                handleGetEnvValues(params);
                break;
            default:
                // Unknown codes, including CODE_RESERVED, are ignored without a log entry.
                break;
        }
    }

    private void handleGetEnvValues(final String params) {
        // The params must name a non-empty callbackMethod; otherwise nothing is sent back to the
        // page.
        final CallbackMethod callbackMethod = sGson.fromJson(params, CallbackMethod.class);
        if (callbackMethod == null
                || TextUtils.isEmpty(callbackMethod.getCallbackMethod())) {
            RLog.error(TAG, "handlerGetEnvValues: ignore, invalid params");
            return;
        }
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    // The URL is read on the main thread and then wrapped into the callback
                    // script.
                    String url = api.getCurrentUrl();
                    String js = JsCallbackHelper.INSTANCE.buildJsCallback(callbackMethod.getCallbackMethod(),
                            url);
                    api.openPage(js);
                }
            });
        }
    }

    private void handleJsToast(final String paramsJson) {
        try {
            final IJsInterfaceProcessApi api = this.api;
            if (api == null) {
                RLog.error(TAG, "handlerJsToast: invalid api");
                return;
            }
            // Malformed JSON throws here and is caught below; a null or empty string parses to
            // null and shows nothing.
            final ToastData data = sGson.fromJson(paramsJson, ToastData.class);
            RLog.info(TAG, "handlerJsToast: " + data);
            if (data != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Both the activity and the content are checked when the post runs,
                        // because the activity may be gone by then. Empty content shows no toast.
                        if (api.getActivity() != null && !TextUtils.isEmpty(data.getContent())) {
                            Toast.makeText(api.getActivity(), data.getContent(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            RLog.error(TAG, "handlerJsToast: error=" + e);
        }
    }

    private void handleNativeOperationOld(int code, String params) {
        String action;
        // Maps a legacy code to its action name. For example, code 9 becomes "openPay" and code 4
        // becomes "openOrderPayChannel".
        if (code == CODE_OPEN_PAY) {
            action = OPEN_PAY;
        } else if (code == CODE_OPEN_ZFB_PAY_SIGN) {
            action = OPEN_ZFB_PAY_SIGN;
        } else if (code == CODE_OPEN_FEEDBACK_PAGE) {
            action = OPEN_FEEDBACK_PAGE;
        } else if (code == CODE_OPEN_WEB_PAGE_IN_APP) {
            action = OPEN_WEB_PAGE_IN_APP;
        } else if (code == CODE_OPEN_ORDER_PAY_CHANNEL) {
            action = OPEN_ORDER_PAY_CHANNEL;
        } else if (code == CODE_CLICK_BANNER) {
            action = CLICK_BANNER;
        } else if (code == CODE_OPEN_PAY_AMOUNT) {
            action = OPEN_PAY_AMOUNT;
        } else if (code == CODE_CLOSE_WEB_PAGE) {
            action = CLOSE_WEB_PAGE;
        } else {
            // Only codes outside the eight handled here reach this branch, and callAndroid never
            // sends such a code.
            RLog.warn(TAG, "handlerNativeOperationOld: invalid code=" + code);
            return;
        }
        // Passes true for isNeed, which marks the request as coming from the numeric path.
        handleNativeOperation(action, params, true);
    }

    private void handleOpenUrlInSdk(final String params) {
        final UrlPageParams urlPageParams;
        try {
            // Parse errors are caught here and stop the request. A null or empty string parses to
            // null, and that null is still passed on to openUrlPageInNewWindow.
            urlPageParams = sGson.fromJson(params, UrlPageParams.class);
        } catch (Throwable e) {
            RLog.error(TAG, "handlerOpenUrlInSDK: error", e);
            return;
        }

        RLog.info(TAG, "handlerOpenUrlInSDK: " + urlPageParams);
        final IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    api.openUrlPageInNewWindow(urlPageParams);
                }
            });
        }

    }

    private void handleToken(final String params) {
        // Requires a non-empty callbackMethod, the same check that handleGetEnvValues uses.
        final CallbackMethod callbackMethod = sGson.fromJson(params, CallbackMethod.class);
        if (callbackMethod == null
                || TextUtils.isEmpty(callbackMethod.getCallbackMethod())) {
            RLog.error(TAG, "handlerToken: ignore, invalid params");
            return;
        }
        final IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    // getToken() yields "" when the api field is null, so the callback then
                    // receives an empty token.
                    String js = JsCallbackHelper.INSTANCE.buildJsCallback(callbackMethod.getCallbackMethod(),
                            getToken());
                    api.openPage(js);
                }
            });
        }
    }

    private void handleTopNavigationConfig(final String paramsJson) {
        final UrlPageParams urlPageParams;
        try {
            // Parsed into the same UrlPageParams type as handleOpenUrlInSdk, but handed to
            // api.openUrlPage instead of openUrlPageInNewWindow.
            urlPageParams = sGson.fromJson(paramsJson, UrlPageParams.class);
        } catch (Throwable e) {
            RLog.error(TAG, "handlerTopNavgationConfig: error", e);
            return;
        }
        RLog.info(TAG, "handlerTopNavgationConfig: " + urlPageParams);
        final IJsInterfaceProcessApi api = this.api;
        if (api != null) {
            runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    api.openUrlPage(urlPageParams);
                }
            });
        }
    }

    //已在主线程时直接执行，否则投递到主线程执行
    private void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this method returns. From the
        // bridge thread it is queued and runs only after the bridge call has already returned to
        // the page.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
