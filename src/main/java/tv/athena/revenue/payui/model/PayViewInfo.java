package tv.athena.revenue.payui.model;

/**
 * A pay view about to show, which the app may intercept.
 */
public class PayViewInfo {
}
