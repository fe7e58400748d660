package tv.athena.revenue.payui.controller;

/**
 * Receives the result of the web dialog as a code and a message.
 */
public interface IWebViewDialogCallback {
    void onResult(int resCode, String resMsg);
}
