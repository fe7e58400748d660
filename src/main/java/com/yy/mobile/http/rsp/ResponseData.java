/*
 * Serializable holder for an HTTP response's status code, raw body bytes, headers and a flag that
 * marks a 304 reply. The shorter constructors default to status 200 and notModified false.
 */
package com.yy.mobile.http.rsp;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class ResponseData implements Serializable {


    /**
     * The HTTP status code.
     */
    public final int statusCode;

    /**
     * Raw data from this response.
     */
    public byte[] data;

    /**
     * Response headers.
     */
    @SuppressLint("SerializableClassCheck")
    public final Map<String, String> headers;

    /**
     * True if the server returned a 304.
     */

    public final boolean notModified;

    /**
     * Stores each argument as it is passed, with no checks; headers may be null here.
     */
    public ResponseData(int statusCode, byte[] data, Map<String, String> headers,
                        boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }

    /**
     * Defaults to HttpCode.OK, an empty immutable header map and notModified false.
     */
    public ResponseData(byte[] data) {
        this(HttpCode.OK, data, Collections.<String, String>emptyMap(), false);
    }

    public ResponseData(byte[] data, Map<String, String> headers) {
        this(HttpCode.OK, data, headers, false);
    }

    @Override
    public String toString() {
        // Prints the body length instead of the bytes, for example "dataSize=512", or
        // "dataSize=null" when data is null.
        return "ResponseData{" +
                "statusCode=" + statusCode +
                ", headers=" + headers +
                ", notModified=" + notModified +
                ", dataSize=" + (data == null ? "null" : data.length) +
                '}';
    }
}
