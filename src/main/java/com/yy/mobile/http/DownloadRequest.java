/*
 * Sets up a file download. It hands filePath to DownloadContinueNetwork when bContinueTran is
 * true, or to DownloadNetwork otherwise, uses a NoCache cache and its own retry policy, and
 * reports the high-traffic tag with priority 2. A completion callback, if set, runs after each
 * applyUrl.
 */
package com.yy.mobile.http;

public class DownloadRequest<T> extends StringQueryRequest {
    /**
     * Retry settings passed together to DownloadContinueRetryPolicy in the constructor; 5 * 1000
     * gives a 5000 ms timeout.
     */
    private static final int retryCount = 2;
    private static final int retryTimeoutMs = 5 * 1000;
    private static final float backoffMultiplier = 1.0f;
    /**
     * tag for high traffic
     */
    public static final String HIGH_TRAFFIC_TAG = "HighTraffic";


    private Runnable completionCallback;


    public DownloadRequest(String url, String filePath, ResponseListener responseListener, ResponseErrorListener errorListener,
                           ProgressListener progressListener, boolean bContinueTran) {
        super(new NoCache(), url, responseListener, errorListener);
        this.progressListener = progressListener;
        // With a null or empty path the constructor logs and returns early, so no network is set,
        // caching is not switched off and the retry policy is not replaced.
        if (filePath == null || filePath.length() == 0) {
            HttpLog.logInfo("DownloadFilePath is empty.");
            return;
        }
        if(bContinueTran){
            this.network = new DownloadContinueNetwork(filePath);
        }else {
            this.network = new DownloadNetwork(filePath);
        }
        setNeedCache(false);
        setRetryPolicy(new DownloadContinueRetryPolicy(retryTimeoutMs, retryCount, backoffMultiplier));
    }



    @Override
    public void applyUrl(String url) {
        super.applyUrl(url);
        if (completionCallback != null) {
            completionCallback.run();
        }
    }


    public Runnable getCompletionCallback() {
        return completionCallback;
    }

    /**
     * 设置完成回调
     * @param completionCallback
     */
    public void setCompletionCallback(Runnable completionCallback) {
        this.completionCallback = completionCallback;
    }

    @Override
    public String getTrafficTag() {
        return HIGH_TRAFFIC_TAG;
    }

    @Override
    public int getPriority() {
        return 2;
    }

}
