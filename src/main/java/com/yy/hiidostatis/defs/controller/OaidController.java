/*
 * Binds to the MSA id service once per init call, reads the OAID in onServiceConnected, unbinds
 * straight after, and reports the outcome to the listener. The OAID it reads is kept in a volatile
 * field for oaid(). That field stays empty when the service is absent, disabled or fails.
 * requestState is written separately by onRequestOaidState and is only read back here.
 */
package com.yy.hiidostatis.defs.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.cybefen.lib.MsaIdInterface;

/**
 * Gets the OAID from the phone's MSA id service over {@link MsaIdInterface}; where no such service answers the
 * init listener hears of the failure.
 */
public class OaidController {
    public static final OaidController INSTANCE = new OaidController();
    /** The action that the MSA id service answers to. */
    public static final String MSA_SERVICE_ACTION = "com.cybefen.lib.MsaIdInterface";

    /**
     * Empty, never null: failures and a disabled service both write "" here.
     */
    private volatile String oaid = "";
    private volatile int requestState;

    public interface OaidInitListener {
        void onOaidInit(boolean success, String oaid, String error);
    }

    public String oaid() {
        return oaid;
    }

    public int getRequestState() {
        return requestState;
    }

    /** The state of the app's own OAID permission request: 1 refused, 2 granted. */
    public static void onRequestOaidState(Activity activity, int state) {
        INSTANCE.requestState = state;
    }

    public void init(final Context context, final OaidInitListener listener) {
        Intent intent = new Intent(MSA_SERVICE_ACTION);
        // When the package manager resolves the action, the intent gets an explicit component;
        // otherwise it stays implicit.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info != null && info.serviceInfo != null) {
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        boolean bound;
        try {
            bound = context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        if (service == null) {
                            listener.onOaidInit(false, "", "no msa service");
                            return;
                        }
                        MsaIdInterface msa = MsaIdInterface.Stub.asInterface(service);
                        // A disabled service and a null id both end up reported as "oaid
                        // disabled".
                        String id = msa.isEnabled() ? msa.getOaid() : null;
                        oaid = id == null ? "" : id;
                        listener.onOaidInit(id != null, oaid, id == null ? "oaid disabled" : null);
                    } catch (Exception e) {
                        listener.onOaidInit(false, "", e.toString());
                    } finally {
                        // Unbinding in finally releases the service on every path, so a later init
                        // binds afresh.
                        context.unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            // A bind that throws is treated the same as one that is refused, so the listener still
            // hears of the failure.
            bound = false;
        }
        if (!bound) {
            listener.onOaidInit(false, "", "no msa service");
        }
    }
}
