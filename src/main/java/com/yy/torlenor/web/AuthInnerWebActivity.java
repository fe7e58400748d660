/*
 * Hosts a sign-in web page in a WebView built at runtime and lets that page call back into the app
 * through a JavaScript bridge. Launch extras carry the start URL, a channel, and flags. init reads
 * these extras, configures the view, attaches the bridge only when withBridge is true, and loads
 * the page. Page calls arrive at invoke(module, name, parameters, callback). Each call either
 * forwards a result to AuthHandleProxy and closes the screen, or replies by filling
 * RESULT_TO_WEB_STRING with the callback name and a JSON object and evaluating it on the UI
 * thread. While the bridge is attached, link navigation is held to the start page's site by
 * isOwnSite.
 */
package com.yy.torlenor.web;

import TorleNor.nano.AntiCodegetverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.example.udblib.R;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.yy.torlenor.AuthJNI;
import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.callback.AuthHandleProxy;
import com.yy.torlenor.callback.IAuthCallback;
import com.yy.torlenor.http.HttpManager;
import com.yy.torlenor.hydra.HydraManager;
import com.yy.torlenor.jni.AUtils;
import com.yy.torlenor.utils.AppInfoUtils;
import com.yy.torlenor.utils.Constant;
import com.yy.torlenor.utils.DeviceUtils;
import com.yy.torlenor.utils.Global;
import com.yy.torlenor.utils.NetworkUtils;
import com.yy.torlenor.utils.SharedPreferencesHelper;
import com.yy.torlenor.widget.immer.ImmersionBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * Lint warnings for enabling JavaScript and adding a JavaScript interface are silenced for the
 * whole class, since init does both.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class AuthInnerWebActivity extends FragmentActivity {
    // The first %s is the page's callback name, placed inside single quotes; the second is a raw
    // JSON object literal. For example, callback cb1 with {"netStatus":2} yields
    // invokeWebMethod('cb1',{"netStatus":2}). The try/catch makes a missing window.YYApiCore log
    // to the console instead of throwing.
    public static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";
    public static final String TAG = "udbAuth-AuthInnerWebActivity";
    private FrameLayout webview_container;
    // Package-private so LoadUrlRunnable can reach it. It stays null when no global context exists
    // and is reset to null by webViewDestroy, which is why every later use checks it.
    WebView mWebView = null;

    // Base64 text sent to the page as "antiCode". Once it is non-empty, later device-info requests
    // reply at once without fetching again. It is cleared in onDestroy.
    private String mAntiCodeStr = null;

    // Set just before finish() by the two login-success branches of invoke.
    private boolean isLoginSuccess;
    // True for screens opened through jumpToUI with dest h5Page; such screens skip the double-back
    // exit in onKeyDown.
    private boolean isNewH5Page = false;
    // When the final start URL equals this exactly, init turns the dark background white.
    private String linkUrl = "https://msv6.wosms.cn/html/oauth/protocol2.html";
    // init overwrites this default with the launch extra and, if that is empty, with
    // Constant.getVerificationLoginUrl(). The resulting value is the reference site for isOwnSite.
    private String mBaseUrl = "https://os-udbres.yy.com/oslgn/fe/lgnyy/index.html#/?appid=%s&callback=js&uid=testuid&ticket=testticket&ticketType=1&lang=zh&type=all";
    private ImmersionBar immersionBar;

    private ImageView iv_close;
    private TextView tvTitle;
    // One bridge instance per screen, registered under JScriptObject and dropped in onDestroy.
    public WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();
    private RelativeLayout rlTitle;
    // Taken from the launch intent and attached to the third-party bind-phone result; it is null
    // when the extra is absent.
    private String channel;
    // Defaults to true when the extra is absent. It controls both whether the bridge is attached
    // and whether shouldOverrideUrlLoading restricts navigation.
    private boolean withBridge;

    // An inner class so its methods can call finish() and read the activity's fields. Methods
    // marked @JavascriptInterface run on a WebView background thread, so replies go through
    // invokeJavascript.
    public class WebJavaScriptInterface {
        /**
         * The window property name under which pages see this object.
         */
        public static final String JScriptObject = "AndroidJSInterfaceV2";

        /**
         * Only the activity's own field creates the bridge object.
         */
        private WebJavaScriptInterface() {
        }

        /**
         * Dispatches on the exact module and name pair. Each pair is tested by its own if, and no
         * two pairs are equal, so at most one branch runs. Unknown pairs, or an empty module or
         * name, are ignored and the page gets no reply. The callback argument is used only by
         * branches that reply to the page.
         */
        @JavascriptInterface
        public void invoke(String module, String name, String parameters, String callback) {
            KLog.debug(TAG, "module: " + module + "," + "name: " + name + "," + "callback: " + callback);
            KLog.debug(TAG, "parameters.length: " + (parameters == null ? 0 : parameters.length()));
            if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(name)) {

                /*登录设备信息回调*/
                if (TextUtils.equals("login", module) && TextUtils.equals("loginDeviceInfo", name)) {
                    loginDeviceInfoCallback(callback);
                }

                /*帐号登录结果回调*/
                if (TextUtils.equals("login", module) && TextUtils.equals("accountLoginFinished", name)) {
                    // Credentials are stored before the result is dispatched and hydraLogin runs,
                    // and the screen then closes without replying to the page.
                    SharedPreferencesHelper.INSTANCE.saveCredentials(parameters);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginSuccess.setType("onWebAccountLoginSuccess"), parameters);
                    HydraManager.INSTANCE.hydraLogin();
                    isLoginSuccess = true;
                    finish();
                }

                /*第三方登录绑定手机号结果回调*/
                if (TextUtils.equals("ui", module) && TextUtils.equals("lgnBindMobileSuccess", name)) {
                    SharedPreferencesHelper.INSTANCE.saveThirdLoginBindPhoneCredentials(parameters);
                    // Carries the channel from the launch intent, so only launches that pass a
                    // channel report one here.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginSuccess.setChannel(channel).setType("onWebThirdBindPhoneSuccess"), parameters);
                    HydraManager.INSTANCE.hydraLogin();
                    isLoginSuccess = true;
                    finish();
                }

                /*toast*/
                if (TextUtils.equals("ui", module) && TextUtils.equals("toast", name)) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onJSToast, parameters);
                }

                /*webView相对屏幕的top坐标*/
                if (TextUtils.equals("ui", module) && TextUtils.equals("getWebViewOriginY", name)) {
                    // The status bar height is converted from pixels to dp. Only statusDP is sent
                    // as originY; the logged sum with 58 is not sent.
                    int statusHeight = AppInfoUtils.getStatusHeight(AuthInnerWebActivity.this);
                    int statusDP = AppInfoUtils.px2dp(AuthInnerWebActivity.this, statusHeight);
                    KLog.debug(TAG, "statusHeight: " + (statusDP + 58) + " ,statusDP: " + statusDP);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("originY", statusDP);
                        // The callback name is inserted unescaped into the quoted argument of the
                        // script.
                        String javascript = String.format(RESULT_TO_WEB_STRING, callback,jsonObject.toString());
                        invokeJavascript(javascript);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                /*绑定手机号结果回调*/
                if (TextUtils.equals("login", module) && TextUtils.equals("accountBindFinished", name)) {
                    // Phone-binding success is reported with the fixed channel "phone", and the
                    // screen then closes.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindSuccess.setChannel("phone"), parameters);
                    finish();
                }

                /*忘记密码重置密码结果回调*/
                if (TextUtils.equals("login", module) && TextUtils.equals("accountPasswordReset", name)) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onPasswordResetSuccess, parameters);
                    finish();
                }

                // Forwards the page's log lines to the app log; see webWrigeLog for the expected
                // shape.
                if (TextUtils.equals("login", module) && TextUtils.equals("webWrigeLog", name)) {
                    webWrigeLog(parameters);
                }

                if (TextUtils.equals("login", module) && TextUtils.equals("reportWebEvent", name)) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onH5ReportWebEvent, parameters);
                }

                // Ends the whole app process, not just this screen: finish() comes first, then the
                // process kill, then System.exit.
                if (TextUtils.equals("login", module) && TextUtils.equals("webExitApp", name)) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                // Replies with netStatus 0, 1 or 2 as chosen by getNetStatusState.
                if (TextUtils.equals("device", module) && TextUtils.equals("networkInfo", name)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        int netState = getNetStatusState();
                        jsonObject.put("netStatus", netState);
                        KLog.debug(TAG, "networkInfo: " + jsonObject.toString());
                        String javascript = String.format(RESULT_TO_WEB_STRING, callback,jsonObject.toString());
                        invokeJavascript(javascript);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                if (TextUtils.equals("ui", module) && TextUtils.equals("jumpToUI", name)) {
                    try {
                        // parameters must be a JSON object with string fields "dest" and "url". A
                        // missing field throws JSONException, which is caught, and nothing opens.
                        JSONObject jsonObject = new JSONObject(parameters);
                        String dest = jsonObject.getString("dest"); // browser：浏览器打开； h5Page：新webview内打开；
                        String url = jsonObject.getString("url");
                        switch (dest) {
                            case "browser":
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                break;
                            // Opens another instance of this screen in a new task. It gets the
                            // bridge only if isOwnSite matches the URL to this screen's start URL.
                            // An https URL on the same host keeps the bridge, while an http URL on
                            // that host does not, because the schemes differ.
                            case "h5Page":
                                Intent intentWeb = new Intent(AuthInnerWebActivity.this, AuthInnerWebActivity.class);
                                intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentWeb.putExtra("web_base_url", url);
                                intentWeb.putExtra("newH5Page", true);
                                intentWeb.putExtra("withBridge", isOwnSite(url, mBaseUrl));
                                startActivity(intentWeb);
                                break;
                            case "route":
                                // 暂未处理，预留
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Has the same effect as the separate closeWin entry point.
                if (TextUtils.equals("ui", module) && TextUtils.equals("closeWindow", name)) {
                    KLog.debug(TAG, "closeWin");
                    finish();
                }

                if (TextUtils.equals("ui", module) && TextUtils.equals("gotoVisitorPatternHomaPage", name)) {
                    // The channel is set to the method name itself, and the raw parameters are
                    // passed on unchanged.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onH5TransmitApp.setChannel(name), parameters);
                }
            }
        }

        /**
         * A second entry point that pages can call directly as AndroidJSInterfaceV2.closeWin().
         */
        @JavascriptInterface
        public void closeWin() {
            KLog.debug(TAG, "closeWin");
            finish();
        }

    }

    // Static helper used by the close icon's listener; the view argument is passed along but never
    // used.
    public static void onBackButtonClicked(AuthInnerWebActivity authInnerWebActivity, View view) {
        authInnerWebActivity.handleBackButtonClick(view);
    }

    // Returns 0 for no network, 1 for mobile data and 2 for Wi-Fi. Mobile is checked first, so if
    // both report connected the result is 1. A connection that is neither mobile nor Wi-Fi also
    // yields 0.
    private int getNetStatusState() {
        if (!NetworkUtils.isNetworkAvailable(Global.getContext())) {
            //无网络
            return 0;
        } else if (NetworkUtils.isMobileDataConnected(Global.getContext())) {
            //移动网络
            return 1;
        } else if (NetworkUtils.isWifiConnected(Global.getContext())) {
            //Wi-Fi
            return 2;
        } else {
            //无网络
            return 0;
        }
    }

    private void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Any view in this window works, because only its window token is used.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Order matters here. The container must be found before initWebView adds the view to it. If
    // no WebView was built, the screen is already finishing and every later step is skipped. All
    // settings and the bridge are applied before loadUrl.
    private void init() {
        webview_container = findViewById(R.id.T2);
        initWebView();
        if (mWebView == null) {
            return;
        }
        iv_close = findViewById(R.id.Y0);
        tvTitle = findViewById(R.id.G2);
        rlTitle = findViewById(R.id.B1);
        mBaseUrl = getIntent().getStringExtra("web_base_url");
        channel = getIntent().getStringExtra("channel");
        isNewH5Page = getIntent().getBooleanExtra("newH5Page", false);
        withBridge = getIntent().getBooleanExtra("withBridge", true);
        boolean hasTitle = getIntent().getBooleanExtra("needTitle", false);
        // The title bar appears only when the launcher passed needTitle=true. No launcher in this
        // class passes it.
        rlTitle.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // An https page cannot load any http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // With the preference off, the cache and history are also wiped, so each launch fetches
        // the page fresh.
        if (SharedPreferencesHelper.INSTANCE.isUseWebviewCache()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(false);
            webSettings.setAppCacheEnabled(false);
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mChromeClient);
        // Remote debugging of the page is turned on only for builds marked debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The bridge is added before the first loadUrl so the first page can already see it.
        if (withBridge) {
            mWebView.addJavascriptInterface(mJScriptInter, WebJavaScriptInterface.JScriptObject);
        }
        if (TextUtils.isEmpty(mBaseUrl)) {
            mBaseUrl = Constant.getVerificationLoginUrl();
        }
        KLog.debug(TAG, "mBaseUrl: " + mBaseUrl);
        mWebView.loadUrl(mBaseUrl);
        if (iv_close != null) {
            iv_close.setOnClickListener(v -> onBackButtonClicked(this, v));
        }
        // This is an exact string comparison with the final start URL, so a query or fragment
        // difference keeps the dark background.
        if (linkUrl.equals(mBaseUrl)) {
            mWebView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // The WebView is built from the global context rather than the activity. If that context is
    // null, the screen finishes and mWebView stays null, which init checks for.
    private void initWebView() {
        if (Global.getContext() == null) {
            KLog.d(TAG, "Global.getContext() is null");
            finish();
            return;
        }
        mWebView = new WebView(Global.getContext());
        mWebView.setBackgroundColor(Color.parseColor("#1D1F2F"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webview_container.addView(mWebView, params);
    }

    // Replies can come from bridge threads or from OkHttp callback threads, so evaluation is
    // posted to the UI thread. mWebView is checked again when the task runs because the screen may
    // have been destroyed in between. Any result of the evaluated script is ignored.
    private void invokeJavascript(String javascript) {
        if (javascript == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                mWebView.evaluateJavascript(javascript, null);
            }
        });
    }

    private void handleBackButtonClick(View view) {
        onBackClick();
    }

    // Tries three sources in order: the cached mAntiCodeStr, then DeviceUtils.getAntiCode(true),
    // and finally a network request. Every path ends in sendDataToJs, including failures, so the
    // page always gets a reply. After a failure the reply carries whatever mAntiCodeStr already
    // holds.
    private void loginDeviceInfoCallback(String callback) {
        if (!TextUtils.isEmpty(mAntiCodeStr)) {
            sendDataToJs(callback);
            return;
        }
        String antiCode = DeviceUtils.getAntiCode(true);
        if (!TextUtils.isEmpty(antiCode)) {
            mAntiCodeStr = antiCode;
            sendDataToJs(callback);
            return;
        }
        // The response is handled on an OkHttp worker thread, not the UI thread.
        HttpManager.INSTANCE.antiGetSdkCodeReq(Constant.getAntiUrl(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                KLog.d(TAG, "antiGetSdkCodeReq onFailure: " + e.getMessage());
                sendDataToJs(callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                byte[] antiCode = null;
                try {
                    // The body is decoded as a nano protobuf message. Any decoding error leaves
                    // antiCode null, and the code falls through to reply without a new code.
                    CodedInputByteBufferNano inputByteBufferNano = CodedInputByteBufferNano.newInstance(bytes);
                    AntiCodegetverify.AntiGetSdkCodeRsp antiGetSdkCodeRsp = new AntiCodegetverify.AntiGetSdkCodeRsp().mergeFrom(inputByteBufferNano);
                    antiCode = antiGetSdkCodeRsp.data;

                } catch (Exception e) {
                    KLog.d(TAG, "parse antiGetSdkCode error: " + e.getMessage());
                }
                KLog.debug(TAG, "loginDeviceInfo-code.size: " + (antiCode == null? 0 : antiCode.length));
                // An empty data field is handled the same as a missing one.
                if (antiCode == null || antiCode.length == 0) {
                    sendDataToJs(callback);
                } else {
                    // The native call turns the fetched code into the bytes sent to the page.
                    // NO_WRAP keeps the Base64 text on one line inside the JSON. If the call
                    // returns null, mAntiCodeStr keeps its old value.
                    byte[] antiRes = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(), antiCode, 0);
                    KLog.debug(TAG, "AuthJNI.getAntiRes-antiCode.size: " + (antiRes == null? 0 : antiRes.length));
                    if (antiRes != null) {
                        mAntiCodeStr = Base64.encodeToString(antiRes, Base64.NO_WRAP);
                    }
                    // The raw fetched code is saved even when the native call returned null.
                    SharedPreferencesHelper.INSTANCE.saveAntiCode(antiCode);
                    sendDataToJs(callback);
                }

            }
        });
    }

    // Reached only through the close icon. It steps back in web history first, and only when there
    // is no history does it hide the keyboard and leave. The hardware back key goes through
    // onKeyDown instead and does not walk web history.
    private void onBackClick() {
        if (mWebView == null) {
            return;
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        hideSoftKeyboard(iv_close);
        onBackPressed();
    }

    // Only the page title is acted on; progress changes are passed straight to the default
    // handling.
    private WebChromeClient mChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title is set even when the title bar is hidden.
            tvTitle.setText(title);
            KLog.e(TAG, "onReceivedTitle:" + title);
        }

    };

    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KLog.d(TAG, "onLoadResource:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            KLog.d(TAG, "onPageFinished:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            KLog.d(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            KLog.d(TAG, "onReceivedError-description:" + description + ", failingUrl:" + failingUrl);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            KLog.d(TAG, "onReceivedError:" + request.getUrl());
            KLog.d(TAG, "onReceivedError-errorCode:" + error.getErrorCode() + ", description:" + error.getDescription());
        }

        // The default handling cancels the load, so a page with a certificate error does not
        // display.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            KLog.d(TAG, "onReceivedSslError");
            super.onReceivedSslError(view, handler, error);

        }

        // Returning true cancels the navigation. With the bridge attached, only links on the start
        // page's site load in place, and any other link is dropped rather than opened elsewhere.
        // Without the bridge, every link loads.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KLog.d(TAG, "shouldOverrideUrlLoading:" + url);
            return withBridge && !isOwnSite(url, mBaseUrl);
        }
    };

    /**
     * The bridge is kept to the site of the page a screen was opened with (any local page for a local one).
     */
    static boolean isOwnSite(String url, String ownUrl) {
        Uri page = Uri.parse(url);
        Uri own = Uri.parse(ownUrl);
        return TextUtils.equals(page.getScheme(), own.getScheme()) && ("file".equals(own.getScheme()) || TextUtils.equals(page.getHost(), own.getHost()));
    }

    // Gathers app and device details into one JSON reply. appVer is the app name and version
    // joined with no separator. When mAntiCodeStr is null, put removes the antiCode key, so the
    // page sees the field missing rather than null.
    private void sendDataToJs(String callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // sdk基础信息
            jsonObject.put("infVer", AUtils.getAppVersion(Global.getContext()));
            jsonObject.put("appId", Global.getAppId());
            jsonObject.put("sys", "android");
            jsonObject.put("sysVer", AppInfoUtils.getOSVer());
            jsonObject.put("appVer", AUtils.getAppName(Global.getContext()) + AUtils.getAppVersion(Global.getContext()));
            jsonObject.put("deviceId", AUtils.getDeviceId(Global.getContext()));
            jsonObject.put("capsupport", "true");
            jsonObject.put("lang", Global.getLang());
            jsonObject.put("region", Global.getRegion());
            jsonObject.put("antiCode", mAntiCodeStr);
            jsonObject.put("bizName", Constant.BizName);
            KLog.debug(TAG, "object: " + jsonObject.toString());
            String javascript = String.format(RESULT_TO_WEB_STRING, callback, jsonObject.toString());
            invokeJavascript(javascript);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // A new-task flag is set so a non-activity context can launch the screen. Neither launcher
    // passes needTitle, withBridge or newH5Page, so those fall back to false, true and false.
    public static void startThirdLoginBindPhoneWebActivity(Context context, String channel, String webUrl) {
        Intent intent = new Intent(context, AuthInnerWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("web_base_url", webUrl);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    // Puts the same extras as startThirdLoginBindPhoneWebActivity.
    public static void startWebActivity(Context context, String channel, String webUrl) {
        Intent intent = new Intent(context, AuthInnerWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("web_base_url", webUrl);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    // The layout must be set before init, because init looks up the container and title views. A
    // transparent status bar makes the page draw beneath it, which is why the page can ask for
    // getWebViewOriginY.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.F);
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached and destroyed after the base teardown. Clearing the cached code
        // makes a later screen fetch it again.
        webViewDestroy();
        if (mJScriptInter != null) {
            mJScriptInter = null;
        }
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        if (mAntiCodeStr != null) {
            mAntiCodeStr = null;
        }
    }

    // The view is removed from its parent before destroy(), and JavaScript is turned off first.
    // Any exception is swallowed so that teardown cannot break onDestroy.
    private void webViewDestroy() {
        try {
            if (mWebView != null) {
                ViewParent viewParent = mWebView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(mWebView);
                }
                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.clearView();
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception ignored) {

        }
    }

    // parameters must be JSON with string fields "content" and "level". Levels "1" to "4" each go
    // to a different logging call under the tag udbAuth-js. Any other level, or an empty field, is
    // dropped. getString reads a numeric level such as 2 as "2".
    private void webWrigeLog(String parameters) {
        if (!TextUtils.isEmpty(parameters)) {
            try {
                JSONObject jsonObject = new JSONObject(parameters);
                String content = jsonObject.getString("content");
                String level = jsonObject.getString("level");
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(level)) {
                    switch (level) {
                        case "1":
                            KLog.debug("udbAuth-js", content);
                            break;
                        case "2":
                            KLog.info("udbAuth-js", content);
                            break;
                        case "3":
                            KLog.e("udbAuth-js", content);
                            break;
                        case "4":
                            KLog.d("udbAuth-js", content);
                            break;
                        default:break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Time of the last back press that showed the toast. It starts at 0, so the first press always
    // shows the toast.
    private long mExitAppTime = 0;

    // The double-back exit applies only to screens not opened as new H5 pages, and only when the
    // SDK option enables it. For example, a press at 10,000 ms shows the toast. A second press at
    // 11,500 ms is 1,500 ms later, not more than 2,000 ms, so it exits. A second press at 12,500
    // ms is 2,500 ms later, so it shows the toast again and resets the time. Returning true
    // consumes the key; otherwise the default handling closes the screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isNewH5Page && YYAuthSDK.INSTANCE.getUdbOption().enableDoubleClickExit()) {
                if ((System.currentTimeMillis() - mExitAppTime) > 2000L) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitAppTime = System.currentTimeMillis();
                } else {
                    KLog.e(TAG, "onDoubleBack kill process");
                    ActivityCompat.finishAffinity(this);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
