/*
 * One click listener type shared by two in-call buttons. dispatchKind 0 sends the click to the
 * minimize handler and any other kind to the camera flip handler, passing the captured operate
 * view and the clicked View.
 */
package app.view.listener;

import android.view.View;

import com.dorlania.rtc.view.CallingOperateView;

public final class CallingOperateClickListener implements View.OnClickListener {
    public final int dispatchKind;
    public final CallingOperateView view;

    public CallingOperateClickListener(CallingOperateView callingOperateView, int i) {
        this.dispatchKind = i;
        this.view = callingOperateView;
    }

    @Override
    public final void onClick(View view2) {
        int i = this.dispatchKind;
        CallingOperateView callingOperateView = this.view;
        switch (i) {
            case 0:
                CallingOperateView.dispatchMinimizeClick(callingOperateView, view2);
                return;
            default:
                CallingOperateView.dispatchFlipClick(callingOperateView, view2);
                return;
        }
    }
}
