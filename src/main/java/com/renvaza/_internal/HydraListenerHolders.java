/*
 * Holds the process-wide set of Hydra.Listener objects that native code feeds with received data
 * through HydraListenerProxy. Each onRecv builds the Message on the calling thread, then posts
 * delivery to the work queue, where every listener is invoked while the set's lock is held. Adding
 * and removing listeners are also posted, so they are ordered with deliveries.
 */
package com.renvaza._internal;

import com.renvaza.Data;
import com.renvaza.DigitGroup;
import com.renvaza.Hydra;
import com.renvaza.Message;

import java.util.HashMap;
import java.util.HashSet;

public class HydraListenerHolders implements HydraJNIProxy.HydraListenerProxy {
    /**
     * A HashSet, so a listener added twice gets each message only once.
     */
    private HashSet<Hydra.Listener> listeners;

    private static HydraListenerHolders instance = new HydraListenerHolders();

    public static HydraListenerHolders getInstance() {
        return instance;
    }

    private HydraListenerHolders() {
        this.listeners = new HashSet<>();
    }

    public void addListener(final Hydra.Listener listener) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    HydraListenerHolders.this.listeners.add(listener);
                }
            }
        });
    }

    public void removeListener(final Hydra.Listener listener) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    HydraListenerHolders.this.listeners.remove(listener);
                }
            }
        });
    }

    @Override
    public void onRecv(int type, HashMap<String, String> headers, String dataType, byte[] data) {
        Data respData = new Data(dataType, data);
        Message message = new Message(headers, respData);
        // Header lookups happen before posting; a missing TraceId is passed to listeners as null.
        String traceId = headers.get("TraceId");
        // The headers are expected to carry IsUnicast; if it is absent, the equals call on the
        // work thread throws NullPointerException.
        String isUnCast = headers.get("IsUnicast");
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (Hydra.Listener listener : HydraListenerHolders.this.listeners) {
                        // "1" routes the message to onRecv; any other value routes it to onResp.
                        if(isUnCast.equals("1")) {
                            listener.onRecv(traceId,type, message);
                        }else{
                            listener.onResp(traceId,type, message);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRecv(int type, long dgroupId, long dsubId, HashMap<String, String> headers, String dataType, byte[] data) {
        Data respData = new Data(dataType, data);
        Message message = new Message(headers, respData);
        String traceId = headers.get("TraceId");
        // Group id and sub-id are packed into a DigitGroup for listeners; this path always calls
        // onRecv and never checks IsUnicast.
        DigitGroup dGroup = new DigitGroup(dgroupId, dsubId);
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (Hydra.Listener listener : HydraListenerHolders.this.listeners) {
                        listener.onRecv(traceId,type, dGroup, message);
                    }
                }
            }
        });
    }
}
