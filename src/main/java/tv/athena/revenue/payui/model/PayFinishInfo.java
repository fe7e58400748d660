/*
 * An empty class with no fields or methods of its own.
 */
package tv.athena.revenue.payui.model;

public class PayFinishInfo {
}
