/*
 * Lookup that returns the pay flow model for a given pay flow type.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.PayFlowModel;

public interface IH5PayModelProvider {
    PayFlowModel getPayFlowModel(PayFlowType payFlowType);
}
