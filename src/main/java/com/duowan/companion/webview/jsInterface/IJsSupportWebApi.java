package com.duowan.companion.webview.jsInterface;

import com.duowan.companion.webview.method.ui.data.NavigationBarAppearance;
import com.duowan.companion.webview.method.ui.data.WebTitleInfo;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

/**
 * What a web page's JS methods may change on the page that hosts them: its title bar, its
 * appearance, screenshots (secure flag), and closing it.
 */
public interface IJsSupportWebApi {
    void setTitle(String title);

    void setNavigationBar(WebTitleInfo webTitleInfo, IApiModule.IJSCallback callback);

    void showBackBtn();

    void hideBackBtn();

    void setNavigationBarAppearance(NavigationBarAppearance data, IApiModule.IJSCallback callback);

    void enableSecureFlag();

    void disableSecureFlag();

    void finishPage();

    /** Hides the host screen's loading cover once the page has drawn. */
    void hideLoading();
}
