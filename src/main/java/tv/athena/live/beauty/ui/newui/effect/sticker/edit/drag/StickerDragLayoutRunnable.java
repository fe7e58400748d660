/*
 * Defers work on a StickerDragLayout as a Runnable. It captures the layout, the owning
 * StickerDragFakerFragment and an action code, and run passes the layout and the fragment, in that
 * order, to one of two static methods.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag;

/**
 * Runnable包装类
 *
 * 根据action标志把run事件转发给StickerDragFakerFragment中对应的方法。
 */
public final class StickerDragLayoutRunnable implements Runnable {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 对应的DragLayout
     */
    public final StickerDragLayout dragLayout;

    /**
     * 所属Fragment
     */
    public final StickerDragFakerFragment fragment;

    /**
     * 构造器
     * @param dragLayout 对应的布局
     * @param fragment 所属的fragment
     * @param action 方法类型标志
     */
    public StickerDragLayoutRunnable(StickerDragLayout dragLayout, StickerDragFakerFragment fragment, int action) {
        this.action = action;
        this.dragLayout = dragLayout;
        this.fragment = fragment;
    }

    /**
     * 转发run事件
     */
    @Override
    public void run() {
        // Code 0 shows the first-child tip. Any other code lays out the fake view, so a caller
        // must pass exactly 0 to get the tip.
        switch (action) {
            case 0:
                StickerDragFakerFragment.showFirstChildTipBridge(dragLayout, fragment);
                break;
            default:
                StickerDragFakerFragment.layoutFakeView(dragLayout, fragment);
                break;
        }
    }
}
