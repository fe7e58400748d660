/*
 * A single click listener type shared by the accept and reject buttons of an incoming-call view.
 * Each button gets its own instance, and dispatchKind picks the static handler that receives the
 * stored view and the clicked View.
 */
package app.view.listener;

import android.view.View;

import com.dorlania.rtc.view.CallInvitingView;

public final class CallInvitingClickListener implements View.OnClickListener {
    public final int dispatchKind;
    public final CallInvitingView view;

    public CallInvitingClickListener(CallInvitingView callInvitingView, int i) {
        this.dispatchKind = i;
        this.view = callInvitingView;
    }

    @Override
    public final void onClick(View view2) {
        int i = this.dispatchKind;
        CallInvitingView callInvitingView = this.view;
        switch (i) {
            case 0:
                CallInvitingView.dispatchReject(callInvitingView, view2);
                return;
            // Any kind other than 0, such as 1, is treated as agree.
            default:
                CallInvitingView.dispatchAgree(callInvitingView, view2);
                return;
        }
    }
}
