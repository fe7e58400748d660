/*
 * Runnable that switches on a stored action code: zero calls onPreviewHide on the view, and any
 * other value calls onPreviewShow.
 */
package com.yy.dorlania.preview;

public final class BeautyPreRnViewTask implements Runnable {
    public final int action;
    public final BeautyPreRnView view;

    public BeautyPreRnViewTask(BeautyPreRnView beautyPreRnView, int i) {
        this.action = i;
        this.view = beautyPreRnView;
    }

    @Override
    public final void run() {
        if (this.action != 0) {
            this.view.onPreviewShow();
        } else {
            this.view.onPreviewHide();
        }
    }
}
