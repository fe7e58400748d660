/*
 * Retry policy for resumable downloads. It keeps the parent's retry count and timeout backoff,
 * then upgrades the URL to HTTPS and asks the server to resume from the bytes already received.
 * Unlike the parent, it does not replace the host with an IP or add a Host header.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.util.log.MLog;

public class DownloadContinueRetryPolicy extends DefaultRetryPolicy {

    private static final String TAG9 = "DownloadContinueRetryPolicy";

    /**
     * Construct a default policy.
     */
    public DownloadContinueRetryPolicy() {
        super();
    }


    public DownloadContinueRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    public void retry(Request request, RequestError error) throws RequestError {
        // With the defaults (2500 ms, 1 retry, multiplier 1), the first call sets the count to 1
        // and the timeout to 5000 and then retries, since 1 <= 1. The second call sets the count
        // to 2 and rethrows the error.
        currentRetryCount++;
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        } else {
            MLog.logPrintFormat(TAG9, "retry, old url: %s", request.getUrl());
            request.setUrl(HttpsParser.upgradeToHttps(request.getUrl()));
            if (request.getNetwork() instanceof DownloadContinueNetwork) {
                int curProgress = ((DownloadContinueNetwork) request.getNetwork()).getCurrentProgress();
                MLog.logPrintFormat(TAG9, "retry, curProgress: %s", curProgress);
                if (curProgress != 0) {
                    // A progress of 1024 gives "bytes=1024-", an open-ended range from that byte
                    // to the end. It is written straight into the request's own header map. Zero
                    // progress adds no Range header.
                    request.getHeaders().put("Range", "bytes=" + (curProgress) + "-");
                }
            }
            MLog.logPrintFormat(TAG9, "retry, new url: %s", request.getUrl());
        }
    }

}
