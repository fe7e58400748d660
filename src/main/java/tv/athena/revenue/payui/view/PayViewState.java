/*
 * An empty class with no fields, methods or constructors.
 */
package tv.athena.revenue.payui.view;

public class PayViewState {
}
