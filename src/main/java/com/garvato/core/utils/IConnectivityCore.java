/*
 * Keeps a singleton's view of device connectivity as a ConnectivityState. The private constructor
 * starts at NetworkUnavailable, registers a receiver for connectivity-change broadcasts on the app
 * context and reads the current state once. On each broadcast the receiver reads the active
 * network from ConnectivityManager again. When the state differs from the one before, it posts an
 * event carrying the old and new states on the default RxBus. If the app context is null, no
 * receiver is registered and the state stays NetworkUnavailable until something else refreshes it.
 */
package com.garvato.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.plugin.main.events.IConnectivityClient_onConnectivityChange_EventArgs;
import com.yy.mobile.rxbus.RxBus;
import com.yy.mobile.util.log.MLog;

public class IConnectivityCore {
    private static final String logTag = "IConnectivityCore";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an object that has not finished construction.
     */
    private static volatile IConnectivityCore instance;
    private ConnectivityState state;
    private ConnectivityReceiver receiver;

    private IConnectivityCore() {
        this.state = ConnectivityState.NetworkUnavailable;
        this.registerReceiver();
    }

    /**
     * Static accessors that the inner receiver uses to read and refresh the outer instance.
     */
    public static ConnectivityState getStateOf(IConnectivityCore core) {
        return core.state;
    }

    public static void refreshState(IConnectivityCore core, Context context) {
        core.updateConnectivity(context);
    }

    /**
     * No active network, or one that is not connected, gives NetworkUnavailable; otherwise WIFI,
     * MOBILE and any other type map to the three connected states. If ConnectivityManager is null
     * or a call throws, the previous state is kept.
     */
    private void updateConnectivity(Context context) {
        try {
            ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null){
                MLog.logError("IConnectivityCore", "unable to get ConnectivityManager");
            }else {
                NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
                if (networkInfo==null || !networkInfo.isConnected()) {
                    this.state = ConnectivityState.NetworkUnavailable;
                } else {
                    switch (networkInfo.getType()){
                        case ConnectivityManager.TYPE_WIFI:
                            this.state = ConnectivityState.ConnectedViaWifi;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            this.state = ConnectivityState.ConnectedViaMobile;
                            break;
                        default:
                            this.state = ConnectivityState.ConnectedViaOther;
                    }
                }

                // Logging reads fields of networkInfo, so it is skipped when no active network
                // exists.
                if(null != networkInfo) {
                    MLog.logPrintFormat("IConnectivityCore", "network type:%s getType:%s state:%s isAvailable:%s isConnected:%s", new Object[]{this.state, networkInfo.getType(), networkInfo.getState(), networkInfo.isAvailable(), networkInfo.isConnected()});
                }
            }

        } catch (Throwable e) {
            MLog.logErrorWithThrowable("IConnectivityCore", "checkConnectivity error! ", e);
        }

    }

    /**
     * The first check avoids locking once the instance exists; the second check inside the lock
     * stops two threads from both constructing it.
     */
    public static IConnectivityCore getInstance() {
        if(instance == null) {
            synchronized(IConnectivityCore.class) {
                if(instance == null) {
                    instance = new IConnectivityCore();
                }
            }
        }

        return instance;
    }

    private void registerReceiver() {
        Context context = BasicConfig.getInstance().getAppContext();
        if(context != null) {
            try {
                this.receiver = new IConnectivityCore.ConnectivityReceiver();
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(this.receiver, filter);
                // The state is read right after registration so that it is current before the
                // first broadcast arrives. If registration throws, this read is skipped and the
                // error is only logged.
                this.updateConnectivity(context);
                return;
            } catch (Throwable e) {
                MLog.logExceptionError("IConnectivityCore", e);
            }
        }

    }

    public ConnectivityState getState() {
        return this.state;
    }

    public static enum ConnectivityState {
        NetworkUnavailable,
        ConnectedViaMobile,
        ConnectedViaWifi,
        ConnectedViaOther;

    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            MLog.logInfo("IConnectivityCore", "ConnectivityReceiver onReceive");
            // The state is captured before the refresh so that the two values can be compared
            // afterwards.
            IConnectivityCore.ConnectivityState lastState = IConnectivityCore.getStateOf(IConnectivityCore.this);
            IConnectivityCore.refreshState(IConnectivityCore.this, context);
            // Only real changes are posted: Wifi to Wifi posts nothing, while Wifi to Mobile posts
            // an event with ConnectedViaWifi and ConnectedViaMobile.
            if(IConnectivityCore.getStateOf(IConnectivityCore.this) != lastState) {
                MLog.logPrintFormat("IConnectivityCore", "net==on network connect type change, from %s to %s", new Object[]{lastState, IConnectivityCore.getStateOf(IConnectivityCore.this)});
                RxBus.getDefault().post(new IConnectivityClient_onConnectivityChange_EventArgs(lastState, IConnectivityCore.getStateOf(IConnectivityCore.this)));
            }

        }
    }
}
