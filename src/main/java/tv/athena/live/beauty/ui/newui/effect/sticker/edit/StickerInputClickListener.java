/*
 * Routes clicks in the sticker text input dialog to the confirm or dismiss handler of
 * StickerInputDialogFragment. The action code and fragment are fixed at construction and both are
 * passed on with each clicked view.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit;

import android.view.View;

/**
 * 点击监听包装类：
 *
 * 根据action标志把点击事件转发给StickerInputDialogFragment中对应的处理方法。
 */
public final class StickerInputClickListener implements View.OnClickListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 所属Fragment
     */
    public final StickerInputDialogFragment fragment;

    /**
     * 构造函数
     * @param fragment 所属Fragment
     * @param action action标志
     */
    public StickerInputClickListener(StickerInputDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * view的点击转发
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Code 0 confirms. Any other code dismisses, so a wrong action value leads to dismissal
        // rather than confirmation.
        switch (action) {
            case 0:
                StickerInputDialogFragment.onConfirmClick(fragment, v);
                break;
            default:
                StickerInputDialogFragment.onDismissClick(fragment, v);
                break;
        }
    }
}
