/*
 * Holds the process-wide set of Hydra.Delegate objects, receives connection callbacks through
 * DelegateProxy and forwards each one to every registered delegate. Registration, removal and
 * forwarding are all posted to the single work thread, so they take effect in the order they were
 * posted. The lock on the set guards each access. An event posted before an add is posted never
 * reaches that delegate.
 */
package com.renvaza._internal;

import com.renvaza.Hydra;

import java.util.HashSet;

public class HydraDelegateHolders implements HydraJNIProxy.DelegateProxy {
    private static final String TAG = "HydraDelegateHolders";
    /**
     * Because this is a HashSet, adding the same delegate twice keeps one entry, so it is called
     * once per event, and the call order among delegates is unspecified.
     */
    private final HashSet<Hydra.Delegate> delegates;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static HydraDelegateHolders instance = new HydraDelegateHolders();

    public static HydraDelegateHolders getInstance() {
        return instance;
    }

    private HydraDelegateHolders() {
        this.delegates = new HashSet<>();
    }

    public void addDelegate(final Hydra.Delegate delegate) {
        // Returns before the delegate is actually in the set; the add happens later on the work
        // thread.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    delegates.add(delegate);
                }
            }
        });
    }

    public void removeDelegate(final Hydra.Delegate delegate) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    delegates.remove(delegate);
                }
            }
        });
    }

    @Override
    public void onStateChange(int from, int to) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    for (Hydra.Delegate delegate : delegates) {
                        // from and to are ordinals of Hydra.State, so 0 maps to its first
                        // constant; a value outside the enum's range throws
                        // ArrayIndexOutOfBoundsException on the work thread.
                        delegate.onStateChanged(Hydra.State.values()[from], Hydra.State.values()[to]);
                    }
                }
            }
        });

    }

    @Override
    public void onReAuth() {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    for (Hydra.Delegate delegate : delegates) {
                        delegate.onReAuth();
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionChange(int state) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    for (Hydra.Delegate delegate : delegates) {
                        // state is an ordinal of Hydra.ConnectionState, decoded the same way as in
                        // onStateChange.
                        delegate.onConnectionChanged(Hydra.ConnectionState.values()[state]);
                    }
                }
            }
        });
    }

    @Override
    public void onKickoff(int code,String codeinfo) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    for (Hydra.Delegate delegate : delegates) {
                        delegate.onKickoff(code,codeinfo);
                    }
                }
            }
        });
    }

    @Override
    public void onSyncServerTimestamp(long timestamp) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (delegates) {
                    for (Hydra.Delegate delegate : delegates) {
                        delegate.onSyncServerTimestamp(timestamp);
                    }
                }
            }
        });
    }
}
