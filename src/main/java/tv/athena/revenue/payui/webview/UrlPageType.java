package tv.athena.revenue.payui.webview;

/**
 * The kinds of page a pay page opens; a page names one by its ordinal.
 */
public enum UrlPageType {
    COMMON_PAGE, WALLET_DETAIL_PAGE, RECHARGE_OTHER_PAGE
}
