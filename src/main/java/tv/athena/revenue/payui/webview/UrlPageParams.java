package tv.athena.revenue.payui.webview;

/**
 * A page that a pay page asks to open (or the title bar it asks for): its url, title, right-hand entry and kind
 * (an ordinal of UrlPageType).
 */
public class UrlPageParams {
    public String url;
    public String title;
    public String rightTitle;
    public String rightTitleColor;
    public String rightUrl;
    public String rightIcon;
    public String rightIconTitle;
    public String rightIconUrl;
    public int pageType;

    @Override
    public String toString() {
        return "UrlPageParams{url=" + url + ", title=" + title + ", rightTitle=" + rightTitle + ", pageType=" + pageType + "}";
    }
}
