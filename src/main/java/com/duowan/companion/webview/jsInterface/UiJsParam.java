package com.duowan.companion.webview.jsInterface;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.yy.mobile.js.BaseCrossProcessApiParam;

import java.lang.ref.WeakReference;

/**
 * What a JS method of a web page gets from its host beside the activity (contextHolder): the
 * page's fragment, its UI callbacks and the page API, each set by the host when it binds the
 * bridge.
 */
public class UiJsParam extends BaseCrossProcessApiParam {
    private UIDelegate uiDelegate;
    private WeakReference<? extends Fragment> fragmentHolder;
    private IJsSupportWebApi jsSupportWebApi;

    public UIDelegate getUiDelegate() {
        return uiDelegate;
    }

    public void setUiDelegate(UIDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
    }

    public WeakReference<? extends Fragment> getFragmentHolder() {
        return fragmentHolder;
    }

    public void setFragmentHolder(WeakReference<? extends Fragment> fragmentHolder) {
        this.fragmentHolder = fragmentHolder;
    }

    public void setJsSupportWebApi(IJsSupportWebApi jsSupportWebApi) {
        this.jsSupportWebApi = jsSupportWebApi;
    }

    /** The page API, or null when the host gave none. */
    public IJsSupportWebApi getWebApi() {
        return jsSupportWebApi;
    }

    /** The page API as the methods that act on the page's container call it. */
    public IJsSupportWebApi getWebContainerFragment() {
        return jsSupportWebApi;
    }

    /** The page's fragment as a reloadable WebView host, or null when it is none. */
    public WeakReference<IWebviewCommonMethod> getWebviewCommonMethodHolder() {
        Fragment fragment = fragmentHolder == null ? null : fragmentHolder.get();
        return fragment instanceof IWebviewCommonMethod ? new WeakReference<>((IWebviewCommonMethod) fragment) : null;
    }

    /** The settings of the page's WebView, or null when the page is gone. */
    public JsWebViewSettings getWebViewSettings() {
        WeakReference<IWebviewCommonMethod> holder = getWebviewCommonMethodHolder();
        IWebviewCommonMethod method = holder == null ? null : holder.get();
        WebView webView = method == null ? null : method.getWebView();
        return webView == null ? null : new JsWebViewSettings(webView);
    }
}
