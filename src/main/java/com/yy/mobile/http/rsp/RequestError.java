/*
 * Exception type for failed HTTP requests. Optionally it carries the server's ResponseData, a
 * leaked flag and a map of diagnostic values keyed by the four string constants, which toString
 * prints.
 */
package com.yy.mobile.http.rsp;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class RequestError extends Exception {
    /**
     * Set only by the ResponseData constructor; every other constructor leaves it null.
     */
    public final ResponseData responseData;
    /**
     * true only when passed in through the (String, boolean) constructor.
     */
    public final boolean leaked;
    @SuppressLint("SerializableClassCheck")
    public Map<String, Object> extendMsg = new HashMap<>();
    public static final String localIP = "localIP";
    public static final String localDNS = "localDNS";
    public static final String serverIP = "serverIP";
    public static final String requestUrl = "requestUrl";

    public RequestError(Throwable e) {
        super(e);
        this.responseData = null;
        this.leaked = false;
    }

    public RequestError() {
        super();
        this.responseData = null;
        this.leaked = false;
    }

    public RequestError(String detailMessage) {
        super(detailMessage);
        this.responseData = null;
        this.leaked = false;
    }

    public RequestError(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.responseData = null;
        this.leaked = false;
    }

    /**
     * Has no message or cause; the details are in responseData.
     */
    public RequestError(ResponseData responseData){
        this.responseData = responseData;
        this.leaked = false;
    }

    public RequestError(String detailMessage,boolean leaked) {
        super(detailMessage);
        this.responseData = null;
        this.leaked = leaked;
    }

    @Override
    public String toString() {
        // A key that was never set prints as "null", for example " localIP:null".
        return "error:" + super.toString() + " localIP:" + extendMsg.get(localIP) +
                " localDNS:" + extendMsg.get(localDNS) +
                " serverIP:" + extendMsg.get(serverIP) +
                " requestUrl:" + extendMsg.get(requestUrl);
    }
}
