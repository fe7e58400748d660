/*
 * Runs one of five fixed reactions to a LiveData change, chosen by the kind given at construction,
 * and casts the posted value to the type that reaction takes.
 */
package app.livedata.observers;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.dorlania.campro.notice.YYCamproPreviewNotice;
import com.dorlania.rtc.RtcVideoActivity;
import com.yy.dorlania.scheme.SchemeHandler;

public final class ActivityEventObserver implements Observer {

    public final int kind;

    public ActivityEventObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object param) {
        // A value of the wrong type fails with ClassCastException; any kind other than 0 to 3
        // treats the value as a String.
        switch (kind) {
            case 0:
                SchemeHandler.handleMainActivity((Activity)param);
                break;

            case 1:
                YYCamproPreviewNotice.onMainActivityCreated((Activity)param);
                break;

            case 2:
                RtcVideoActivity.setInvitingVisible((Boolean)param);
                break;

            case 3:
                RtcVideoActivity.setPreviewVisible((Boolean)param);
                break;

            default:
                RtcVideoActivity.showToast((String)param);
                break;
        }
    }
}
