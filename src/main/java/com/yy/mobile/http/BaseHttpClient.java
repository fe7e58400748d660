/*
 * Holds one shared OkHttpClient, built lazily under double-checked locking with 10-second connect,
 * read and write timeouts and retry on connection failure. setClient can replace it.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.utils.OkhttpFetcher;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseHttpClient {

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String ENCODING_GZIP = "gzip";

    public static final int TIMEOUT_MS = 10000;
    /**
     * The field is volatile, so a client built inside the lock is fully visible to threads doing
     * the unlocked first check.
     */
    private static volatile OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (BaseHttpClient.class) {
                // The second check stops two threads that both saw null from each building a
                // client.
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    private static OkHttpClient createClient() {
        try {
            OkHttpClient.Builder builder = OkhttpFetcher.INSTANCE.newClientBuilder("BaseHttpClient", true);
            builder.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            builder.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            builder.writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            builder.retryOnConnectionFailure(true);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setClient(OkHttpClient client) {
        // A null argument is ignored and the current client stays in place.
        if (client != null) {
            BaseHttpClient.client = client;
        }
    }
}
