package tv.athena.revenue.payui.webview;

/**
 * A page's copy to the clipboard: the text, and the JS function told whether it was copied.
 */
public class CopyClipboardParam {
    public String content;
    public String callback;
}
