package tv.athena.revenue.payui.view;

/**
 * Which view a split-order pay was started from.
 */
public class PaySplitOrderViewSource {
}
