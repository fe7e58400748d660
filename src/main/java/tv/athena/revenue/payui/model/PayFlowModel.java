package tv.athena.revenue.payui.model;

/**
 * The state of one pay flow that its web pages share.
 */
public class PayFlowModel {
}
