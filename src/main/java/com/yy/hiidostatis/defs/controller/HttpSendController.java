/*
 * Turns each report's fields into a collector URL on the caller's thread. It then fetches that URL
 * on a fixed thread pool, retrying until it gets an HTTP 200 or runs out of attempts.
 */
package com.yy.hiidostatis.defs.controller;

import com.yy.hiidostatis.inner.util.http.MetricsHttpEncryptUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends metrics reports to the collector, on its own threads. */
public class HttpSendController {
    private final MetricsHttpEncryptUtil encrypt;
    private final File cacheDir;
    private final int retry;
    private final ExecutorService pool;

    public HttpSendController(MetricsHttpEncryptUtil encrypt, File cacheDir, int cacheMax, int threads) {
        this.encrypt = encrypt;
        this.cacheDir = cacheDir;
        // Number of attempts per report: a tenth of cacheMax, and at least 1. For example,
        // cacheMax 35 gives 3 attempts and cacheMax 5 gives 1.
        this.retry = Math.max(1, cacheMax / 10);
        this.pool = Executors.newFixedThreadPool(Math.max(1, threads));
    }

    public void send(final Map<String, String> fields) {
        // Built before the task is queued, so the encoder runs on the calling thread and the task
        // holds only the finished string.
        final String url = encrypt.toUrl(fields);
        pool.execute(() -> {
            for (int i = 0; i < retry; i++) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Only a 200 ends the loop. Any other status or an exception uses up one
                    // attempt, and after the last attempt the report is dropped.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return;
                    }
                } catch (Exception ignored) {
                    // try again
                } finally {
                    // Disconnecting on every pass, including a success, frees the connection
                    // before the next attempt.
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }
}
