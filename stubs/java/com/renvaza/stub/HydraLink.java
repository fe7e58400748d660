package com.renvaza.stub;

import com.renvaza.Message;
import com.renvaza.Token;
import com.renvaza._internal.HydraJNIProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native hydra library's link to the Hydra servers (stubs/native/hydra.c calls in
 * here). It keeps the channel state (Unavailable, Connecting, Anonymous, LoggingIn, LoggedIn) and tells
 * the delegates; a login with a non-empty token is accepted; data sent goes to the Server set here (the
 * stand-in PC peer), and what the server pushes back reaches the listeners as the native side would
 * deliver it.
 */
public final class HydraLink {
    /** The far end of the channel. */
    public interface Server {
        void onSvcData(int svcType, Map<String, String> headers, byte[] data);
    }

    private static final int UNAVAILABLE = 0;
    private static final int CONNECTING = 1;
    private static final int ANONYMOUS = 2;
    private static final int LOGGING_IN = 3;
    private static final int LOGGED_IN = 4;

    private static final List<HydraJNIProxy.DelegateProxy> delegates = new CopyOnWriteArrayList<>();
    private static final List<HydraJNIProxy.HydraListenerProxy> listeners = new CopyOnWriteArrayList<>();
    private static final List<Object> subscriptions = new ArrayList<>();
    private static final Map<String, String> bizData = new HashMap<>();
    private static final AtomicLong seq = new AtomicLong();
    private static volatile int state = UNAVAILABLE;
    private static volatile long userId;
    private static volatile HydraJNIProxy.LoggerProxy logger;
    private static volatile Server server;

    private HydraLink() {
    }

    public static void setServer(Server s) {
        server = s;
    }

    /** Pushes data from the server side to the app, as a unicast or as a response. */
    public static void deliver(int svcType, byte[] data, boolean unicast) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("TraceId", makeTraceId("Srv_"));
        headers.put("IsUnicast", unicast ? "1" : "0");
        for (HydraJNIProxy.HydraListenerProxy l : listeners) {
            l.onRecv(svcType, headers, "", data);
        }
    }

    public static synchronized List<Object> getSubscriptions() {
        return new ArrayList<>(subscriptions);
    }

    private static void moveTo(int to) {
        int from = state;
        state = to;
        log(2, "state " + from + " -> " + to);
        for (HydraJNIProxy.DelegateProxy d : delegates) {
            d.onStateChange(from, to);
        }
    }

    private static void log(int level, String msg) {
        HydraJNIProxy.LoggerProxy l = logger;
        if (l != null) {
            l.log(level, msg);
        }
    }

    static int init(String appId, long faction) {
        if (state == UNAVAILABLE) {
            moveTo(CONNECTING);
            for (HydraJNIProxy.DelegateProxy d : delegates) {
                d.onConnectionChange(2);
            }
            moveTo(ANONYMOUS);
        }
        return 0;
    }

    static int deinit() {
        moveTo(UNAVAILABLE);
        return 0;
    }

    static String makeTraceId(String prefix) {
        return (prefix == null ? "" : prefix) + UUID.randomUUID();
    }

    static void login(long uid, Object token, Object completion) {
        HydraJNIProxy.CompletionProxy done = (HydraJNIProxy.CompletionProxy) completion;
        if (state == UNAVAILABLE || state == CONNECTING) {
            done.onComplete(503, "channel not connected");
            return;
        }
        Token t = (Token) token;
        if (t == null || t.getToken() == null || t.getToken().length == 0) {
            done.onComplete(401, "empty token");
            return;
        }
        moveTo(LOGGING_IN);
        userId = uid;
        moveTo(LOGGED_IN);
        done.onComplete(200, "OK");
    }

    /** The server ends this device's session (the account signed in on another device): the delegates hear why. */
    public static void kickoff(int code, String desc) {
        for (HydraJNIProxy.DelegateProxy d : delegates) {
            d.onKickoff(code, desc);
        }
        logout();
    }

    static void logout() {
        if (state >= LOGGING_IN) {
            userId = 0;
            moveTo(ANONYMOUS);
        }
    }

    static void addDelegate(Object d) {
        delegates.add((HydraJNIProxy.DelegateProxy) d);
    }

    static void removeDelegate(Object d) {
        delegates.remove(d);
    }

    static void addListener(Object l) {
        listeners.add((HydraJNIProxy.HydraListenerProxy) l);
    }

    static void removeListener(Object l) {
        listeners.remove(l);
    }

    static long sendSvcData(int type, Object message) {
        Message msg = (Message) message;
        Server s = server;
        if (s != null && state != UNAVAILABLE) {
            s.onSvcData(type, msg.getHeaders(), msg.getBody().getData());
        } else {
            log(3, "sendSvcData dropped, svcType=" + type);
        }
        return seq.incrementAndGet();
    }

    static synchronized void subscribe(List<?> groups, boolean pushApp) {
        subscriptions.addAll(groups);
    }

    static synchronized void unsubscribe(List<?> groups, boolean pushApp) {
        subscriptions.removeAll(groups);
    }

    static void setLogger(Object l) {
        logger = (HydraJNIProxy.LoggerProxy) l;
    }

    static int getState() {
        return state;
    }

    static long getUserId() {
        return userId;
    }

    static synchronized void setBizData(Map<String, String> data) {
        bizData.putAll(data);
    }
}
