/*
 * An empty interface that adds no methods to its implementers.
 */
package tv.athena.revenue.payui.view;

public interface IPayViewWorkingState {
}
