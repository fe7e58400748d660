/*
 * Routes clicks in the gesture effect dialog to one of two static handlers on
 * GestureEffectDialogFragment. The handler is chosen by the action code stored at construction,
 * and the stored fragment instance is passed along with the view.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture;

import android.view.View;

/**
 * 点击监听包装类：
 *
 * 根据action标志把点击事件转发给GestureEffectDialogFragment中对应的处理方法。
 */
public final class GestureEffectClickListener implements View.OnClickListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 所属Fragment
     */
    public final GestureEffectDialogFragment fragment;

    /**
     * 构造函数
     * @param fragment 所属对象
     * @param action action标志
     */
    public GestureEffectClickListener(GestureEffectDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * 转发点击事件给对应的点击处理方法
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Only 0 means close. Every other code, not just 1, confirms, so an unexpected value
        // triggers confirm rather than being ignored.
        switch (action) {
            case 0:
                GestureEffectDialogFragment.onCloseClick(fragment, v);
                break;
            default:
                GestureEffectDialogFragment.onConfirmClick(fragment, v);
                break;
        }
    }
}
