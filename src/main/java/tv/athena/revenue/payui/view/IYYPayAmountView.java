package tv.athena.revenue.payui.view;

/**
 * The view where an amount is chosen; a web page opened in its place takes its ViewParams.
 */
public interface IYYPayAmountView extends IYYBasePayView {
    class ViewParams extends BaseViewParams {
        public AbsViewEventHandler viewEventListener;
    }
}
