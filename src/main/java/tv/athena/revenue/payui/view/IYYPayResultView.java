/*
 * Declares no methods; its ViewParams inherits BaseViewParams without adding fields.
 */
package tv.athena.revenue.payui.view;

public interface IYYPayResultView extends IYYBasePayView {
    class ViewParams extends BaseViewParams {
    }
}
