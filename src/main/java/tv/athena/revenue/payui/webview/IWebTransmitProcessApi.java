/*
 * Declares two methods that pass JSON parameter strings, one also taking a method name.
 */
package tv.athena.revenue.payui.webview;

public interface IWebTransmitProcessApi {

    void onMessage(String jsonParamString);

    void postMessage(String method, String jsonParamString);

}
