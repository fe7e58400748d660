package app.view.listener;

import androidx.lifecycle.Observer;

import com.dorlania.rtc.view.CallingOperateView;

/**
 * A LiveData observer that pushes a Boolean state change into the in-call operate view.
 * dispatchKind chooses the control: 0 for speaker, 1 for mic, any other for camera. Separate
 * instances observe separate sources.
 */
public final class CallingOperateObserver implements Observer {
    public final int dispatchKind;
    public final CallingOperateView view;

    public CallingOperateObserver(CallingOperateView callingOperateView, int i) {
        this.dispatchKind = i;
        this.view = callingOperateView;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.dispatchKind;
        CallingOperateView callingOperateView = this.view;
        // A null emission passes this cast and reaches the handler as a null Boolean.
        Boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                CallingOperateView.updateSpeakerState(callingOperateView, bool);
                return;
            case 1:
                CallingOperateView.updateMicState(callingOperateView, bool);
                return;
            default:
                CallingOperateView.updateCameraState(callingOperateView, bool);
                return;
        }
    }
}
