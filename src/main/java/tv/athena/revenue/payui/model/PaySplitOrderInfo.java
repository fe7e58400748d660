/*
 * An empty class; instances carry no state and offer no methods.
 */
package tv.athena.revenue.payui.model;

public class PaySplitOrderInfo {
}
