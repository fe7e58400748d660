package tv.athena.revenue.payui.model;

/**
 * A page to open and its kind (an ordinal of UrlPageType).
 */
public class UrlParams {
    public final String url;
    public final int pageType;

    public UrlParams(String url, int pageType) {
        this.url = url;
        this.pageType = pageType;
    }
}
