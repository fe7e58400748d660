/*
 * Routes zoom gear clicks to static handlers on CameraZoomFragment. Unlike the other listeners, it
 * stores the CameraZoomViewModel rather than a fragment and passes that view model with the
 * clicked view.
 */
package tv.athena.live.beauty.ui.zoom;

import android.view.View;

/**
 * 点击监听包装类：
 *
 * 根据action标志把点击事件转发给CameraZoomFragment中对应的处理方法。
 */
public final class CameraZoomClickListener implements View.OnClickListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 对应的ViewModel
     */
    public final CameraZoomViewModel viewModel;

    /**
     * 构造函数
     * @param viewModel ViewModel
     * @param action action标志
     */
    public CameraZoomClickListener(CameraZoomViewModel viewModel, int action) {
        this.action = action;
        this.viewModel = viewModel;
    }

    /**
     * View点击事件转发
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // The mapping runs in reverse: 0 is gear 3, 1 is gear 2, and every other value, including
        // 2, is gear 1.
        switch (action) {
            case 0:
                CameraZoomFragment.onGear3Click(viewModel, v);
                break;
            case 1:
                CameraZoomFragment.onGear2Click(viewModel, v);
                break;
            default:
                CameraZoomFragment.onGear1Click(viewModel, v);
                break;
        }
    }
}
