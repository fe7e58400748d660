/*
 * Adds no methods; its nested ViewParams adds nothing to BaseViewParams.
 */
package tv.athena.revenue.payui.view;

public interface IYYPayOrderLoadingView extends IYYBasePayView {
    class ViewParams extends BaseViewParams {
    }
}
