package tv.athena.revenue.payui.model;

/**
 * A pay web page (a whole screen) as its JSON gives it; its fields are a dialog's.
 */
public class WebPageOptions extends WebDialogOptions {
}
