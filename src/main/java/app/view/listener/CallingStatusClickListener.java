/*
 * A click listener shared by four in-call buttons. Each instance captures the beauty status and
 * the operate view, and dispatchKind selects the mic, speaker, camera or hang-up handler. All four
 * handlers receive the same three arguments.
 */
package app.view.listener;

import android.view.View;

import com.dorlania.rtc.view.CallingOperateView;
import com.dorlania.thunder.IBeautyThunderDelegate;

public final class CallingStatusClickListener implements View.OnClickListener {
    public final int dispatchKind;
    /**
     * The status is captured when the listener is built, so each click passes that same object
     * rather than looking it up again.
     */
    public final IBeautyThunderDelegate.BeautyThunderStatus status;
    public final CallingOperateView view;

    public CallingStatusClickListener(IBeautyThunderDelegate.BeautyThunderStatus beautyThunderStatus, CallingOperateView callingOperateView, int i) {
        this.dispatchKind = i;
        this.status = beautyThunderStatus;
        this.view = callingOperateView;
    }

    @Override
    public final void onClick(View view2) {
        switch (this.dispatchKind) {
            case 0:
                CallingOperateView.dispatchMicClick(this.status, this.view, view2);
                return;
            case 1:
                CallingOperateView.dispatchSpeakerClick(this.status, this.view, view2);
                return;
            case 2:
                CallingOperateView.dispatchCameraClick(this.status, this.view, view2);
                return;
            // Any kind outside 0 to 2, for example 3, hangs up the call.
            default:
                CallingOperateView.dispatchHangUpClick(this.status, this.view, view2);
                return;
        }
    }
}
