/*
 * Keyed store of cached responses, where each Entry holds the body bytes, validation data and two
 * absolute expiry times.
 */
package com.yy.mobile.http;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public interface Cache {

    class Entry{
        public byte[] data;
        public String etag;
        public long serverDate;
        /**
         * Hard expiry as an absolute millisecond timestamp; isExpired is true once it is before
         * System.currentTimeMillis, and Long.MAX_VALUE never expires.
         */
        public long ttl;
        /**
         * Soft expiry, checked against the clock the same way as ttl.
         */
        public long softTtl;
        /**
         * Defaults to an immutable empty map, so it has to be replaced rather than added to.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        public boolean isSoftExpired() {
            return this.softTtl < System.currentTimeMillis();
        }

        @Override
        public String toString() {
            // data must be non-null here, because its length is read.
            return "Entry{" +
                    "data length=" + data.length +
                    ", etag='" + etag + '\'' +
                    ", serverDate=" + serverDate +
                    ", ttl=" + ttl +
                    ", softTtl=" + softTtl +
                    ", responseHeaders=" + responseHeaders +
                    '}';
        }
    }

    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();

    void flush();

    File getRootDirectory();
}
