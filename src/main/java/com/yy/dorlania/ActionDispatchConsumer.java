/*
 * Routes an RxJava event to one handler chosen by the case id fixed at construction, passing the
 * stored target and the event, each cast to the types that case expects. The id and target never
 * change after construction, so one instance always calls the same handler.
 */
package com.yy.dorlania;

import android.content.Context;

import com.duowan.basesdk.publess.MobConfigInfo;
import com.duowan.basesdk.publess.PublessNetworkImpl;
import com.yy.dorlania.init.handler.TrackManagerRequestHandler;
import com.yy.dorlania.preview.GLCameraActivity;
import com.yy.dorlania.startup.task.attach.InitAttachTask;
import com.yy.dorlania.startup.task.oncreate.InitCommonSdkOnCreateTask;
import com.yy.dual.ui.DualLoginTypeDialog;
import com.yy.luoxi.privacy.PrivacyAllowEvent;
import com.yy.mobile.foreground.IForeBackgroundClient_onBack2foreground_EventArgs;
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs;
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs;

import io.reactivex.functions.Consumer;

/** Shared consumer that forwards an event to one of several handlers, chosen by case id. */
public final class ActionDispatchConsumer implements Consumer {
    /**
     * Values 0 to 5 each select a specific handler; every other value, negatives included, falls
     * through to the config dispatch in the default branch.
     */
    public final int caseId;
    /**
     * Cast differently in each case, so it must match the type that case expects or accept throws
     * ClassCastException.
     */
    public final Object target;

    public ActionDispatchConsumer(Object obj, int i) {
        this.caseId = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.caseId;
        Object target = this.target;
        // The event is cast unchecked as well; for example, case 2 needs a Long, and any other
        // event type fails at the cast before the handler runs.
        switch (i) {
            case 0:
                MainActivity.onLoginSucceed((MainActivity) target, (IAuthClient_onLoginSucceed_EventArgs) obj);
                return;
            case 1:
                TrackManagerRequestHandler.onForegroundEvent((TrackManagerRequestHandler) target, (IForeBackgroundClient_onBack2foreground_EventArgs) obj);
                return;
            case 2:
                GLCameraActivity.onDelayElapsed((GLCameraActivity) target, (Long) obj);
                return;
            case 3:
                InitAttachTask.onPrivacyAllowed((Context) target, (PrivacyAllowEvent) obj);
                return;
            case 4:
                InitCommonSdkOnCreateTask.onPrivacyAllowed((InitCommonSdkOnCreateTask) target, (PrivacyAllowEvent) obj);
                return;
            case 5:
                DualLoginTypeDialog.onKickOff((DualLoginTypeDialog) target, (IAuthClient_onKickOff_EventArgs) obj);
                return;
            // Reached for any id outside 0 to 5, so an unexpected id still ends up calling
            // dispatchConfigs rather than being ignored.
            default:
                PublessNetworkImpl.dispatchConfigs((PublessNetworkImpl) target, (MobConfigInfo) obj);
                return;
        }
    }
}
