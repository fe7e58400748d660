/*
 * Carries headers, a body and an optional context; Hydra.sendSvcData builds one from headers and
 * body.
 */
package com.renvaza;

import java.util.HashMap;
import java.util.Map;

public class Message {
    private Map<String,String> headers;
    private Data body;
    private String context;

    public Message( Map<String,String> headers,  Data body) {
        this.headers = headers;
        this.body = body;
    }

    public Message( String context, Map<String,String> headers, Data body) {
        this.context = context;
        this.headers = headers;
        this.body = body;
    }

    public Message( Data body) {
        this.body = body;
    }

    public String getContext() {
        // Null context, left by the shorter constructors, reads as empty.
        return this.context == null ? "" : context;
    }

    public Map<String,String> getHeaders() {
        // Null headers give a fresh empty map each call, so writes to it are lost.
        return this.headers == null ? new HashMap<>(4) : this.headers;
    }

    public Data getBody() {
        return body;
    }
}
