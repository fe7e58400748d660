/*
 * Packs the arguments of one of two display calls into final fields, so the call can be posted and
 * run later. Kind 0 shows a ToastService toast of a message string; any other kind shows a
 * TextBubblePopupWindow at an anchor View.
 */
package tv.athena.live.beauty.ui.bridge.toast;

import android.view.View;

import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object content;
    public final int offsetX;
    public final int offsetY;
    public final int duration;

    /**
     * kind is the last argument, after owner, content, the two offsets and duration.
     */
    public ToastRunnable(Object obj, Object obj2, int i, int i2, int i3, int i4) {
        this.kind = i4;
        this.owner = obj;
        this.content = obj2;
        this.offsetX = i;
        this.offsetY = i2;
        this.duration = i3;
    }

    @Override
    public final void run() {
        // owner and content are cast according to kind, so a mismatched pair throws
        // ClassCastException when the runnable runs, not when it is built.
        switch (kind) {
            case 0:
                ToastService.showToast((ToastService) owner, (String) content, offsetX, offsetY, duration);
                return;
            default:
                TextBubblePopupWindow.showAtLocationOnMain((TextBubblePopupWindow) owner, (View) content, offsetX, offsetY, duration);
                return;
        }
    }
}
