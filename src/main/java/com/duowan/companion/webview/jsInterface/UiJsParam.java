package com.duowan.companion.webview.jsInterface;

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

    /** The page's WebView settings through the host's UI callbacks, or null when the host gave none. */
    public JsWebViewSettings getWebViewSettings() {
        return uiDelegate == null ? null : new JsWebViewSettings(uiDelegate);
    }
}
