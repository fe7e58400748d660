package tv.athena.revenue.payui.view;

/**
 * A pay view that a dialog of the kit hosts.
 */
public interface IYYBasePayView {
}
