/*
 * Tracks whether the app is in the foreground by counting activities that have been started but
 * not yet stopped, using one shared callback registered on the Application. When the count rises
 * from 0 to 1 after the app had gone to the background, it retries the device-token upload through
 * PushTokenBindHdid if that is still needed, and resubmits the saved ticket through
 * PushTokenBindUid. The first foreground entry after registration does not trigger this, because
 * the background flag starts false. register builds the callback once and reuses it, and
 * unregister removes that same instance.
 */
package com.yy.pushsvc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.util.PushLog;

final class ActLifecycleObserver {
    private static final String TAG = "ActLifecycleObserver";
    /**
     * Created lazily on the first register and kept afterwards, so unregister can remove it by
     * identity and a later register reuses it along with its counters.
     */
    static private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public static void register(final Context context) {
        if (activityLifecycleCallbacks == null){
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                // Number of activities started and not yet stopped; a value of 1 after an
                // increment marks entry to the foreground.
                private int activityCount = 0;
                // Set when the count drops to 0 and cleared on the next return, so the launch-time
                // first start skips the uploads.
                private boolean isInBackToFore = false;
                // activity 生命周期
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    activityCount ++;
                    // Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
                    // background, flag set); the next start gives 1 with the flag true, so the
                    // uploads run.
                    if (activityCount == 1){
                        PushLog.log(TAG,"App switched to foreground");
                        if (isInBackToFore){
                            isInBackToFore = false;
                            if (PushTokenBindHdid.getInstance().isNeedTryUploadTokenToPushServer()) {
                                PushLog.log(TAG,"token appBind hdid need try upload");
                                PushTokenBindHdid.getInstance().tryUploadDeviceInfoToPushServerByHttp(context);
                            }
                            // A null ticket means no saved account, so only the device-token step
                            // can run.
                            final TicketInfo tickInfo = PushMgr.getInstace().getTiecketInfo();
                            if (tickInfo != null){
                                PushLog.log(TAG,"token appBind tickInfo="+tickInfo);
                                PushTokenBindUid.getinstance().asyncSubmitFrom(context, tickInfo,
                                        new PushTokenBindUid.Callback() {
                                            @Override
                                            public void onFinish(int code, String message, int resCode) {
                                                // The bind result is only logged; a failure here is
                                                // not retried until the next
                                                // background-to-foreground switch.
                                                PushLog.log(TAG, "- appBind#onFinish: " + resCode);
                                            }
                                        });
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount --;
                    if (activityCount == 0){
                        PushLog.log(TAG,"App switched to background");
                        isInBackToFore = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }
                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
        }
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Does nothing if register never ran; the static field is not cleared, so the counters survive
     * into a later register.
     */
    public static void unregister(Context context) {
            if (activityLifecycleCallbacks != null) {
                ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
    }
}
