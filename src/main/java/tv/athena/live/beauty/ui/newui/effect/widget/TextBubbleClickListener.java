/*
 * Routes clicks on a text bubble to TextBubblePopupWindow. The action code fixed at construction
 * chooses between the bubble-click handler and the dismiss handler, and the popup window and
 * clicked view are passed to it.
 */
package tv.athena.live.beauty.ui.newui.effect.widget;

import android.view.View;

/**
 * 点击监听包装类：
 *
 * 根据action标志把点击事件转发给TextBubblePopupWindow中对应的处理方法。
 */
public final class TextBubbleClickListener implements View.OnClickListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 所属PopupWindow
     */
    public final TextBubblePopupWindow popupWindow;

    /**
     * 构造函数
     * @param popupWindow popupWindow
     * @param action action标志
     */
    public TextBubbleClickListener(TextBubblePopupWindow popupWindow, int action) {
        this.action = action;
        this.popupWindow = popupWindow;
    }

    /**
     * 点击转发
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Code 0 handles the bubble click itself. Any other code dismisses, so a wrong action
        // value closes the bubble.
        switch (action) {
            case 0:
                TextBubblePopupWindow.onBubbleClick(popupWindow, v);
                break;
            default:
                TextBubblePopupWindow.onBubbleDismiss(popupWindow, v);
                break;
        }
    }
}
