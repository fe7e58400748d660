package tv.athena.revenue.payui.model;

import tv.athena.revenue.payui.utils.GsonUtil;

/**
 * A pay web dialog as its JSON gives it: the page's url, the kit's own settings (sdkParam) and the business's
 * extend data. A dialog given in the older form carries that JSON whole in paramString, read by parseSdkParam.
 */
public class WebDialogOptions {
    public String url;
    public WebDialogOptionsParam sdkParam;
    public String bzExtend;
    public String paramString;

    /** Takes the kit's settings from paramString when the JSON gave no sdkParam. */
    public void parseSdkParam() {
        if (sdkParam == null && paramString != null) {
            sdkParam = GsonUtil.INSTANCE.fromJsonSafe(paramString, WebDialogOptionsParam.class);
        }
    }

    @Override
    public String toString() {
        return "WebDialogOptions{url=" + url + ", sdkParam=" + sdkParam + ", bzExtend=" + bzExtend + "}";
    }

    /** Width and height are shares of the screen's. */
    public static class WebDialogOptionsParam {
        public double width;
        public double height;
        public String webContext;
        public String scene;

        @Override
        public String toString() {
            return "{width=" + width + ", height=" + height + ", webContext=" + webContext + ", scene=" + scene + "}";
        }
    }
}
