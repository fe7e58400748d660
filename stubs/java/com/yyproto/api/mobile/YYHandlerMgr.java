// Stand-in for the maker's protocol SDK (com.yyproto, not served): the handlers that a service channel
// notifies.
package com.yyproto.api.mobile;

import java.util.concurrent.CopyOnWriteArrayList;

public class YYHandlerMgr {
    private final CopyOnWriteArrayList<YYHandler> handlers = new CopyOnWriteArrayList<>();

    public void add(YYHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void remove(YYHandler handler) {
        handlers.remove(handler);
    }

    public void notify(int message, Object event) {
        for (YYHandler handler : handlers) {
            handler.deliver(message, event);
        }
    }
}
