/*
 * Hosts a login web page in a WebView and bridges it to native code. onCreate calls init, which
 * calls initWebView to build the WebView, then applies settings from shared preferences and SDK
 * options, appends host and area parameters to the base URL and loads it. The page calls back
 * through the bridge's invoke(module, name, content, callback). Results go to the SDK through
 * AuthHandleProxy, and replies go back to the page by formatting RESULT_TO_WEB_STRING with the
 * escaped callback name and a JSON object, then evaluating it on the UI thread. The flags
 * isLoginSuccess and isNewH5Page decide in onDestroy whether a cancel result is reported.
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
import com.yy.torlenor.callback.AuthLoginCommonProxy;
import com.yy.torlenor.callback.IAuthCallback;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;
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
 * The suppressed lint checks match what init does: it turns JavaScript on and exposes a bridge
 * object to the page.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class AuthWebActivity extends FragmentActivity {
    public static final String TAG = "udbAuth-WebActivity";

    // Package-visible so UrlLoadRunnable can reach it. It is null before initWebView runs and
    // after webViewDestroy, and every user checks it for null first.
    WebView mWebView = null;

    private FrameLayout webview_container;

    // The first %s must be a callback name already escaped by jsStringContent, because it sits
    // inside single quotes. The second %s is raw JSON object text used as a JavaScript literal.
    // Any exception thrown in the page is caught and logged to the console instead of escaping.
    public static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";

    // Holds the Base64 (NO_WRAP) result of AuthJNI.getAntiRes, or the value from
    // DeviceUtils.getAntiCode. Once set, later loginDeviceInfo requests reuse it without fetching
    // again. It is cleared in onDestroy.
    private String mAntiCodeStr = null;

    private ImageView iv_close;

    private RelativeLayout rl_back;
    private View place_holder;
    private ImmersionBar immersionBar;
    private String channel;
    // Starts true and only the M+ onReceivedError overload sets it false. Nothing sets it back, so
    // after one failed resource every later onPageFinished reports a failure with the last
    // loadH5FailMsg.
    private boolean isLoadH5Success = true;
    private String loadH5FailMsg = "";
    // Read from the "newH5Page" intent extra. When true, both the double-back exit and the cancel
    // callback in onDestroy are skipped.
    private boolean isNewH5Page = false;
    // init replaces this default with the intent's URL or Constant.getVerificationLoginUrl(), then
    // appends "&host=". The result is the reference that isOwnSite checks compare against.
    private String mBaseUrl = "https://auth.example/login/index.html#/?appid=%s&callback=js&uid=testuid&ticket=testticket&ticketType=1&lang=zh&type=all";
    // Set by the two login-success bridge calls before finish(), so onDestroy does not also report
    // a cancel.
    private boolean isLoginSuccess;

    // Builds for example {"errorCode":-2,"msg":"...","url":"..."}. If building the JSON throws, it
    // returns an empty string.
    private String  getLoadH5ErrorMsg(int errorCode,String msg,String urlStr){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode",errorCode);
            jsonObject.put("msg",msg);
            jsonObject.put("url",urlStr);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /*
     *
     *   0：无网络；
     *   1：数据流量；
     *   2：wi-fi流量
     * */
    private int getNetStatusState() {
        // The checks run in order: any network, then mobile data, then Wi-Fi. An available network
        // that matches neither of the last two also yields 0, the same as no network.
        if (!NetworkUtils.isNetworkAvailable(Global.getContext())) {
            return 0;
        } else if (NetworkUtils.isMobileDataConnected(Global.getContext())){
            return 1;
        } else if (NetworkUtils.isWifiConnected(Global.getContext())){
            return 2;
        }
        return 0;
    }

    // Registered with the WebView under WebJavaScriptInterface.JScriptObject in init. It is set to
    // null in onDestroy only after the WebView has been destroyed.
    public WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();

    /**
     * 隐藏键盘
     */
    private void hideSoftKeyboard(View focus) {
        // Without a focused view there is no window token to hide the keyboard against.
        if (focus == null) {
            return;
        }
        InputMethodManager mInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMgr.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context. "newH5Page" is not set, so
    // the page counts as the primary login page.
    public static void startWebActivity(Context from, String channel, String baseUrl) {
        Intent it = new Intent(from, AuthWebActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("web_base_url", baseUrl);
        it.putExtra("channel", channel);
        from.startActivity(it);
    }

    //第三方绑定手机号
    public static void startThirdLoginBindPhoneWebActivity(Context from, String channel, String baseUrl) {
        // Uses the same extras as startWebActivity. The channel is later attached to the result of
        // the "lgnBindMobileSuccess" bridge call.
        Intent it = new Intent(from, AuthWebActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("web_base_url", baseUrl);
        it.putExtra("channel", channel);
        from.startActivity(it);
    }

    // The order matters. The container must be looked up before initWebView adds the WebView to
    // it. If initWebView finished the activity, init returns before touching any other view.
    private void init() {

        this.webview_container = (FrameLayout)this.findViewById(R.id.T2);
        this.initWebView();
        if (mWebView == null) {
            return;
        }
        this.rl_back = findViewById(R.id.A1);
        this.place_holder = findViewById(R.id.t1);
        this.iv_close = findViewById(R.id.Y0);

        // Intent extras override the field defaults. A missing "newH5Page" extra means false.
        mBaseUrl = getIntent().getStringExtra("web_base_url");
        channel = getIntent().getStringExtra("channel");
        isNewH5Page = getIntent().getBooleanExtra("newH5Page",false);
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setLoadWithOverviewMode(true);
        ws.setTextZoom(100);
        ws.setAllowFileAccess(true);
        ws.setAllowContentAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // A shared-preferences switch selects between caching with DOM storage and no caching.
        // With caching off, the existing cache and history are also cleared, so every open fetches
        // the page fresh.
        if (SharedPreferencesHelper.INSTANCE.isUseWebviewCache()) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            ws.setDomStorageEnabled(true);
            ws.setAppCacheEnabled(true);
        } else {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            ws.setDomStorageEnabled(false);
            ws.setAppCacheEnabled(false);
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mChromeClient);
        // Remote debugging of page contents is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.addJavascriptInterface(mJScriptInter, WebJavaScriptInterface.JScriptObject);
        rl_back.setVisibility(Constant.sShowWebBackButton ? View.VISIBLE : View.GONE);
        // For Arabic the placeholder view is shown and the close icon is rotated 180 degrees, so
        // the button points the other way.
        place_holder.setVisibility(TextUtils.equals("ar",Global.getLang()) ? View.VISIBLE : View.GONE);
        iv_close.setRotation(TextUtils.equals("ar",Global.getLang()) ? 180 : 0);
        setCustomWebBackView();
        FrameLayout.LayoutParams rl_back_layoutParams = (FrameLayout.LayoutParams) rl_back.getLayoutParams();
        // The margin is the status bar height plus 58dp minus 43dp, which is status bar plus 15dp.
        // For example, at density 3 with a 72px status bar: 72 + 174 − 129 = 117px.
        rl_back_layoutParams.topMargin = AppInfoUtils.getStatusHeight(AuthWebActivity.this) + AppInfoUtils.dp2px(AuthWebActivity.this,58) - AppInfoUtils.dp2px(AuthWebActivity.this,43);
        rl_back.setLayoutParams(rl_back_layoutParams);
        // An empty or missing intent URL falls back to the verification login URL.
        if (TextUtils.isEmpty(mBaseUrl)){
            mBaseUrl = Constant.getVerificationLoginUrl();
        }
        String baseUrl = Constant.sIsTest ? Constant.sTestLoginHost : Constant.sLoginHost;
        String area = YYAuthSDK.INSTANCE.getUdbOption().isHkArea()?"hk":"mainland";
        // The URL that is loaded gets both host and area appended with "&", so the base URL must
        // already contain a query. For example, "...#/?appid=1" becomes
        // "...#/?appid=1&host=<host>&area=hk".
        StringBuffer _baseUrl = new StringBuffer(mBaseUrl);
        _baseUrl.append("&host=");
        _baseUrl.append(baseUrl);
        _baseUrl.append("&area=");
        _baseUrl.append(area);
        // mBaseUrl gets only the host parameter, not area. This value is what
        // shouldOverrideUrlLoading and jumpToUI pass to isOwnSite.
        mBaseUrl = mBaseUrl + "&host=" + baseUrl;
        KLog.debug(TAG,"mBaseUrl: "+_baseUrl.toString());
        mWebView.loadUrl(_baseUrl.toString());
        if (iv_close != null) {
            // The close button goes through onBackClick, so it steps back through WebView history
            // before leaving the activity.
            iv_close.setOnClickListener(view -> onBackClick());
        }
    }

    private void initWebView() {
        // The WebView is built on the global context rather than the activity. If that context is
        // null, the activity finishes and mWebView stays null.
        if (Global.getContext() == null) {
            //触发极端场景  忽略释放掉该activity
            KLog.d(TAG, "Global.getContext() is null");
            finish();
            return;
        }
        mWebView = new WebView(Global.getContext());
        // The background color is set before loading, so the area shows this color until the page
        // paints.
        mWebView.setBackgroundColor(Color.parseColor("#1D1F2F"));

        FrameLayout.LayoutParams webVeiwParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webview_container.addView(mWebView, webVeiwParams);
    }

    // Both overrides only call super, so the client adds no behaviour beyond the default.
    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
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
            // This runs for every finished page load, including navigations inside the WebView.
            // Each time it emits two elapsed-time events and then one success or failure result
            // based on isLoadH5Success.
            super.onPageFinished(view, url);
            KLog.d(TAG, "onPageFinished:" + url);
            AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent,"openH5PageEnd");
            AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent,"loadH5WebEnd");
            if (isLoadH5Success) {
                AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoadH5WebSuccess,"");
            } else {
                AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoadH5WebFail,loadH5FailMsg);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent,"loadH5WebStart");
            KLog.d(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older overload only logs. It does not mark the load as failed.
            super.onReceivedError(view, errorCode, description, failingUrl);
            KLog.d(TAG, "onReceivedError-description:" + description + ", failingUrl:" + failingUrl);
        }

        // This overload is called for any failed resource, not only the main page. A failed image
        // or subframe therefore also marks the whole load as failed.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            KLog.d(TAG, "onReceivedError:" + request.getUrl());
            KLog.d(TAG, "onReceivedError-errorCode:" + error.getErrorCode() + ", description:" + error.getDescription());
            isLoadH5Success = false;
            loadH5FailMsg = getLoadH5ErrorMsg(error.getErrorCode(),error.getDescription().toString(),request.getUrl().toString());
            KLog.d(TAG,"onReceivedError:"+loadH5FailMsg);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Deferring to super keeps WebViewClient's default handling of certificate errors,
            // which cancels the load.
            KLog.d(TAG, "onReceivedSslError");
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KLog.d(TAG, "shouldOverrideUrlLoading:" + url);
            // Returning true stops the WebView from loading the URL. Only URLs that
            // AuthInnerWebActivity.isOwnSite accepts against mBaseUrl navigate in place; others
            // are dropped.
            return !AuthInnerWebActivity.isOwnSite(url, mBaseUrl);
        }
    };

    private static String jsStringContent(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '.' || c == '$') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    // Bridge methods and OkHttp callbacks run off the UI thread, but evaluateJavascript must run
    // on it. The null check is repeated inside the Runnable because the activity may be destroyed
    // before it runs.
    private void invokeJavascript(final String js) {
        if (js == null) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(mWebView==null){
                    return;
                }
                mWebView.evaluateJavascript(js, null);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition animation is set before super.onCreate.
        overridePendingTransition(R.anim.z, R.anim.A);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.E);

        // The status bar is transparent with light text, so content draws under it. That is why
        // init adds the status bar height to the back button's margin.
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init();

        this.init();
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the cancel check. A cancel result with code "-4" is sent
        // only when login did not succeed, this is the primary page, and the SDK option allows it.
        // Finishing after accountBindFinished, accountPasswordReset, closeWindow or closeWin
        // leaves isLoginSuccess false, so those paths also report a cancel when the option is on.
        super.onDestroy();
        webViewDestroy();

        if(mJScriptInter!=null){
            mJScriptInter = null;
        }
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        if (mAntiCodeStr != null) {
            mAntiCodeStr = null;
        }
        if(!isLoginSuccess && !isNewH5Page && YYAuthSDK.INSTANCE.getUdbOption().enableCancelCallback()){
            AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onCancelLogin,AppInfoUtils.getJson("-4","cancel login"));
        }
    }

    // Time of the last back press that showed the toast. It starts at 0, so the first press always
    // shows the toast.
    private long mExitAppTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed only on ACTION_DOWN, with double-click exit enabled, on
                // the primary page; otherwise default handling runs. For example, presses 1500 ms
                // apart kill the process, while presses 2500 ms apart show the toast again. The
                // back key never steps through WebView history; only the close button does.
                if (event.getAction() == KeyEvent.ACTION_DOWN && !isNewH5Page && YYAuthSDK.INSTANCE.getUdbOption().enableDoubleClickExit()) {
                    if ((System.currentTimeMillis() - mExitAppTime) > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", 0).show();
                        mExitAppTime = System.currentTimeMillis();
                    } else {
                        KLog.e(TAG, "onDoubleBack kill process");
                        androidx.core.app.ActivityCompat.finishAffinity(this);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                    return true;
                }


        }
        return super.onKeyDown(keyCode, event);
    }


    // Steps back through WebView history first. Only with no history left does it hide the
    // keyboard and run the default back handling.
    private void onBackClick() {
        if(mWebView == null)
            return;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            hideSoftKeyboard(iv_close);
            onBackPressed();
        }
    }

    private void loginDeviceInfoCallback(final String callback) {
        // The anti code comes from one of three sources, tried in order: the cached field,
        // DeviceUtils.getAntiCode(true), then a network request. A request failure or a parse
        // error still calls sendDataToJs, leaving antiCode unset, so the page still gets a reply.
        if (!TextUtils.isEmpty(mAntiCodeStr)) {
            sendDataToJs(callback);
        } else {
            String antiCode = DeviceUtils.getAntiCode(true);
            if (!TextUtils.isEmpty(antiCode)) {
                mAntiCodeStr = antiCode;
                sendDataToJs(callback);
            } else {
                HttpManager.INSTANCE.antiGetSdkCodeReq(Constant.getAntiUrl(), new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        KLog.d(TAG, "antiGetSdkCodeReq onFailure: " + e.getMessage());
                        sendDataToJs(callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The whole body is read before parsing. Any parse exception is caught and
                        // leaves code null.
                        byte[] data = response.body().bytes();
                        byte[] code = null;
                        try {
                            CodedInputByteBufferNano codedInputByteBufferNano =
                                    CodedInputByteBufferNano.newInstance(data);
                            AntiCodegetverify.AntiGetSdkCodeRsp antiGetSdkCodeRsp = new AntiCodegetverify.AntiGetSdkCodeRsp();
                            antiGetSdkCodeRsp.mergeFrom(codedInputByteBufferNano);
                            code = antiGetSdkCodeRsp.data;
                        } catch (Exception e) {
                            KLog.d(TAG, "parse antiGetSdkCode error: " + e.getMessage());
                        }
                        KLog.debug(TAG, "loginDeviceInfo-code.size: " + (code == null ? 0 : code.length));
                        // An empty or null code skips the JNI call. A non-empty code is saved to
                        // shared preferences even when getAntiRes returns null.
                        if (code != null && code.length != 0) {
                            byte[] antiCode = AuthJNI.getAntiRes(Global.getContext(), Global.getAppId(),
                                    code, 0);
                            KLog.debug(TAG, "AuthJNI.getAntiRes-antiCode.size: " + (antiCode == null ? 0 : antiCode.length));
                            if (antiCode != null) {
                                mAntiCodeStr = Base64.encodeToString(antiCode, Base64.NO_WRAP);
                            }
                            SharedPreferencesHelper.INSTANCE.saveAntiCode(code);
                            sendDataToJs(callback);
                        } else {
                            sendDataToJs(callback);
                        }
                    }
                });
            }
        }
    }

    // When mAntiCodeStr is null, JSONObject.put with a null value removes the key, so the reply
    // has no "antiCode" field. "appVer" joins the app name and version with no separator.
    private void sendDataToJs(String callback) {
        JSONObject rspJs = new JSONObject();
        try {
            rspJs.put("infVer", AUtils.getAppVersion(Global.getContext()));
            rspJs.put("appId", Global.getAppId());
            rspJs.put("sys", "android");
            rspJs.put("sysVer", AppInfoUtils.getOSVer());
            rspJs.put("appVer", AUtils.getAppName(Global.getContext()) + AUtils.getAppVersion(Global.getContext()));
            rspJs.put("deviceId", AUtils.getDeviceId(Global.getContext()));
            rspJs.put("capsupport", "true");
            rspJs.put("lang",Global.getLang());
            rspJs.put("region",Global.getRegion());
            rspJs.put("antiCode", mAntiCodeStr);
            rspJs.put("bizName", Constant.BizName);
            KLog.debug(TAG, "object: " + rspJs.toString());
            // The callback name goes through jsStringContent before formatting, so page-supplied
            // text cannot close the quotes in RESULT_TO_WEB_STRING.
            String result = String.format(RESULT_TO_WEB_STRING, jsStringContent(callback), rspJs.toString());
            invokeJavascript(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // An inner class, so the bridge can read and change activity state. The private constructor
    // leaves the activity field as the only instance.
    public class WebJavaScriptInterface {
        public static final String JScriptObject = "AndroidJSInterfaceV2";

        private WebJavaScriptInterface() {
        }

        @android.webkit.JavascriptInterface
        public void invoke(String module, String name, String content, String callback) {
            KLog.debug(TAG, "module: " + module + ",name: " + name + ",callback: " + callback);
            // parameters may carry credentials, so only their size is logged
            KLog.debug(TAG, "parameters.length: " + (content == null ? 0 : content.length()));

            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name)) {
                return;
            }

            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("loginDeviceInfo", name)) {
                    loginDeviceInfoCallback(callback);
                }
            }
            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("accountLoginFinished", name)) {
                    // Credentials are stored before the SDK is notified and hydraLogin runs.
                    // isLoginSuccess is set before finish() so onDestroy skips the cancel result.
                    SharedPreferencesHelper.INSTANCE.saveCredentials(content);
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginSuccess.setType("onWebAccountLoginSuccess"),content);
                    HydraManager.INSTANCE.hydraLogin();
                    isLoginSuccess = true;
                    finish();
                }
            }
            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("accountLoginFailed", name)) {
                    // On failure the activity stays open, so the page can retry.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginFail.setType("onWebAccountLoginFail"),content);
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("lgnBindMobileSuccess",name)){
                    SharedPreferencesHelper.INSTANCE.saveThirdLoginBindPhoneCredentials(content);
                    // Attaches the channel from the launching intent. It is null when the intent
                    // carried none.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onLoginSuccess.setChannel(channel).setType("onWebThirdBindPhoneSuccess"),content);
                    HydraManager.INSTANCE.hydraLogin();
                    isLoginSuccess = true;
                    finish();
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("toast",name)){
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onJSToast,content);
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("getWebViewOriginY",name)){
                    // The reply's originY is the status bar height in dp; the log adds 58 but the
                    // reply does not. For example, 72px at density 3 gives 24.
                    int statusHeight = AppInfoUtils.getStatusHeight(AuthWebActivity.this);
                    int statusDP = AppInfoUtils.px2dp(AuthWebActivity.this,statusHeight);
                    KLog.debug(TAG,"statusHeight: "+(statusDP+58)+" ,statusDP: "+statusDP);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("originY",statusDP);
                        String result = String.format(RESULT_TO_WEB_STRING, jsStringContent(callback), jsonObject.toString());
                        invokeJavascript(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("accountBindFinished", name)){
                    // Reported with the fixed channel "phone" and then the window closes.
                    // isLoginSuccess stays false.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onBindSuccess.setChannel("phone"),content);
                    finish();
                }
            }
            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("accountPasswordReset", name)){
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onPasswordResetSuccess,content);
                    finish();
                }
            }
            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("webWrigeLog", name)) {
                    webWrigeLog(content);
                }
            }
            if (TextUtils.equals("login", module)) {
                if (TextUtils.equals("reportWebEvent", name)) {
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onH5ReportWebEvent,content);
                }
            }
            if (TextUtils.equals("login",module)) {
                // Finishes and then kills the whole process, not just this activity.
                if (TextUtils.equals("webExitApp",name)) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
            if (TextUtils.equals("device",module)) {
                if (TextUtils.equals("networkInfo",name)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // netStatus is 0, 1 or 2 as chosen by getNetStatusState.
                        jsonObject.put("netStatus",getNetStatusState());
                        KLog.debug(TAG,"networkInfo: "+jsonObject.toString());
                        String result = String.format(RESULT_TO_WEB_STRING, jsStringContent(callback), jsonObject.toString());
                        invokeJavascript(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("jumpToUI",name)) {
                    try {
                        // content must be a JSON object with string fields "dest" and "url". A
                        // missing field throws JSONException, which is caught, and nothing opens.
                        JSONObject jsonObject = new JSONObject(content);
                        String dest = jsonObject.getString("dest");
                        String _url = jsonObject.getString("url");
                        switch (dest) {
                            // Opens a secondary page without a title. The bridge is enabled there
                            // only if isOwnSite accepts the URL.
                            case "h5Page" : {
                                    Intent it = new Intent(AuthWebActivity.this,AuthInnerWebActivity.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    it.putExtra("web_base_url", _url);
                                    it.putExtra("newH5Page",true);
                                    it.putExtra("withBridge", AuthInnerWebActivity.isOwnSite(_url, mBaseUrl));
                                    AuthWebActivity.this.startActivity(it);
                            }
                                break;
                            case "h5File" : {
                                _url = "file:///android_asset/artifacts/output/offline/"+_url;
                            }
                            // falls through: local files open like links, with a title
                            case "h5Link" : {
                                Intent it = new Intent(AuthWebActivity.this,AuthInnerWebActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                it.putExtra("web_base_url", _url);
                                it.putExtra("newH5Page",true);
                                it.putExtra("needTitle",true);
                                it.putExtra("withBridge", AuthInnerWebActivity.isOwnSite(_url, mBaseUrl));
                                AuthWebActivity.this.startActivity(it);
                            }
                                break;
                            // Hands the URL to whatever app handles ACTION_VIEW for it.
                            case "browser" : {
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                                AuthWebActivity.this.startActivity(it);
                            }
                            break;

                            // "route" and any unknown dest do nothing.
                            case "route" :
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (TextUtils.equals("ui",module)) {
                // Closes the window without a result, so onDestroy's cancel rules apply.
                if (TextUtils.equals("closeWindow",name)) {
                    KLog.debug(TAG, "closeWin");
                    finish();
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("gotoVisitorPatternHomaPage", name)){
                    // The bridge call's own name is passed as the channel.
                    AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onH5TransmitApp.setChannel(name),content);
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("showBackBtn",name)) {
                    // Visibility changes must happen on the UI thread, not the bridge thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rl_back.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            if (TextUtils.equals("ui",module)) {
                if (TextUtils.equals("hideBackBtn",name)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rl_back.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void closeWin () {
            KLog.debug(TAG, "closeWin");
            finish();
        }

    }

    /*
    * H5页面日志
    * */
    private void webWrigeLog(String content) {
        // Both "content" and "level" are required. Level "4" maps to d, "3" to e, "2" to info and
        // "1" to debug; any other level drops the message.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String log = jsonObject.getString("content");
                String level = jsonObject.getString("level");
                if (TextUtils.isEmpty(log) || TextUtils.isEmpty(level)) return;
                switch (level) {
                    case "4":
                        KLog.d("udbAuth-js",log);
                        break;
                    case "3":
                        KLog.e("udbAuth-js",log);
                        break;
                    case "2":
                        KLog.info("udbAuth-js",log);
                        break;
                    case "1":
                        KLog.debug("udbAuth-js",log);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void webViewDestroy() {
        // The WebView is detached from its parent before being destroyed, and any exception is
        // swallowed. Setting the field to null makes pending invokeJavascript Runnables and
        // UrlLoadRunnable skip.
        try {
            {
                if (mWebView != null) {
                    ViewParent parent = mWebView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(mWebView);
                    }
                    mWebView.stopLoading();
                    mWebView.getSettings().setJavaScriptEnabled(false);
                    mWebView.clearHistory();
                    mWebView.clearView();
                    mWebView.removeAllViews();
                    mWebView.destroy();
                    mWebView = null;

                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * 自定义返回按钮样式：在传入SDK初始化配置后生效
     */
    private void setCustomWebBackView() {
        try {
            // Only a positive resource id replaces the close icon. A failure, such as an id with
            // no drawable, is logged, and the layout's icon stays.
            int drawable = YYAuthSDK.INSTANCE.getUdbOption().getWebBackButtonId();
            if (drawable > 0) iv_close.setImageDrawable(getResources().getDrawable(drawable));
        } catch (Exception e) {
            KLog.d(TAG,"setCustomWebBackView error: " + e.getMessage());
        }
    }



}
