/*
 * Implementers get two argument-less callbacks, one per move between foreground and background.
 */
package tv.athena.revenue.payui.view;

public interface IAppBackForeChangeListener {
    void onAppForeToBackground();

    void onAppBackToForeground();
}
