/*
 * Routes clicks in the sticker drag screen to StickerDragFakerFragment. The action code fixed at
 * construction picks the handler, and the stored fragment and the clicked view are passed to it.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag;

import android.view.View;

/**
 * 点击监听包装类：
 *
 * 根据action标志把点击事件转发给StickerDragFakerFragment中对应的处理方法。
 */
public final class StickerDragFakerClickListener implements View.OnClickListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 所属fragment
     */
    public final StickerDragFakerFragment fragment;

    /**
     * 构造函数
     * @param fragment 所属fragment
     * @param action action标志
     */
    public StickerDragFakerClickListener(StickerDragFakerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * 将view点击事件转发给对应的处理方法
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Code 0 goes to the fake-view click handler. Every other value goes to the sticker text
        // click bridge.
        switch (action) {
            case 0:
                StickerDragFakerFragment.handleFakeViewClick(fragment, v);
                break;
            default:
                StickerDragFakerFragment.onStickerTextClickBridge(fragment, v);
                break;
        }
    }
}
