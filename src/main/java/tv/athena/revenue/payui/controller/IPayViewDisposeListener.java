package tv.athena.revenue.payui.controller;

/**
 * 用于通知支付view is disposed is visibility changed
 */
public interface IPayViewDisposeListener {

    /**
     * @param visible 该view是否可见
     */
    void onViewVisibilityChanged(boolean visible);

    /**
     * view被释放触发此函数
     * @param reset 是否重置flow
     */
    void onViewDisposed(boolean reset);
}
