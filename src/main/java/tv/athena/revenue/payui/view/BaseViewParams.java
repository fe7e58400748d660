package tv.athena.revenue.payui.view;

/**
 * What a pay view is opened with; each view's ViewParams adds its own.
 */
public class BaseViewParams {
}
