/*
 * Holds one HTTP request's state and delivers its outcome. A Network runs the request and hands
 * the ResponseData to deliverResponse. That method calls the subclass's parseNetworkResponse, then
 * posts either the result or an error to the listeners on the main thread. Posted callbacks check
 * the canceled flag when they run, so a request cancelled after posting stays silent. cancel also
 * aborts the network call. The caching flags work together, so that isCacheResult needs
 * cacheResult, needCache and a Cache. A static counter gives each request an increasing sequence
 * number.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.rsp.ResponseData;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;

/**
 * Base of the client's requests: holds url, method, headers, listeners, cache and retry settings,
 * runs on a Network (BaseNetwork by default) and hands results to its listeners on the main
 * thread. Subclasses parse the ResponseData into {@link #response}.
 */
public abstract class BaseRequest<T> implements Request<T> {

    /**
     * Process-wide counter: each instance takes the next value when it is built, so sequences
     * start at 1 and follow creation order across threads.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    protected String mUrl;
    /**
     * Used as the cache key by getKey; setUrl and applyUrl change only mUrl, so the key stays the
     * constructor's url unless setRawUrl is called.
     */
    protected String rawUrl;
    protected int mRequestType = Method.GET;
    protected Map<String, String> headers = new HashMap<>();
    protected Map<String, Object> httpParams = new HashMap<>();
    protected Cache cache;
    protected CacheController cacheController = new DefaultCacheController();
    protected Cache.Entry cacheEntry;
    /**
     * Each request owns its own network instance, so the abort triggered by cancel affects only
     * this request's call.
     */
    protected Network network = new BaseNetwork();
    protected RetryPolicy retryPolicy = new DefaultRetryPolicy();
    /**
     * Filled by the subclass in parseNetworkResponse and read right afterwards by deliverResponse.
     */
    protected Response<T> response;
    /**
     * The parsed response, as RawResponseListener receives it.
     */
    public Response<T> rawResponse;

    protected ResponseListener responseListener;
    protected ResponseErrorListener errorListener;
    protected ProgressListener progressListener;
    protected RequestStartListener startListener;
    private RequestLeakListener leakListener;

    private Object tag;
    /**
     * When false, getRetryPolicy returns null, which BaseNetwork.execute treats as "throw the
     * first error".
     */
    private boolean shouldRetry = true;
    private boolean needCache = true;
    private boolean cacheResult = true;
    /**
     * Volatile because cancel may run on a different thread from the worker and the main-thread
     * callbacks that read it.
     */
    private volatile boolean canceled;
    /**
     * Besides recording delivery, this flag is what isAllowNotModified returns.
     */
    private volatile boolean delivered;
    private String cancelReason;
    private Runnable onFinish;
    private int retryCount;
    private final int sequence = SEQUENCE.incrementAndGet();
    private final long timestamp = System.currentTimeMillis();

    public BaseRequest(Cache cache, String url, ResponseListener listener, ResponseErrorListener errorListener) {
        this.cache = cache;
        this.mUrl = url;
        this.rawUrl = url;
        this.responseListener = listener;
        this.errorListener = errorListener;
    }

    public BaseRequest(Cache cache, String url, ResponseListener listener, ResponseErrorListener errorListener,
                       ProgressListener progressListener) {
        this(cache, url, listener, errorListener);
        this.progressListener = progressListener;
    }

    /**
     * Parses the network data into {@link #response}.
     */
    public abstract void parseNetworkResponse(ResponseData networkResponse);

    @Override
    public void deliverResponse(ResponseData data) {
        // Parsing runs on whichever thread calls deliverResponse; only the listener calls below
        // are moved to the main thread.
        parseNetworkResponse(data);
        // Copied into a final local so the posted runnable delivers this result even if response
        // is reassigned before it runs.
        final Response<T> parsed = response;
        rawResponse = parsed;
        if (parsed == null) {
            // A subclass that leaves response null makes the request fail with a RequestError
            // "empty response" instead of delivering nothing.
            deliverError(new RequestError("empty response"));
            return;
        }
        if (!parsed.isSuccess()) {
            // An unsuccessful parse is reported with the error object the parsed response carries,
            // unchanged.
            deliverError(parsed.error);
            return;
        }
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = responseListener;
                // The listener and the canceled flag are read when the runnable runs, not when it
                // is posted; a cancel in between suppresses the callback.
                if (listener != null && !canceled) {
                    listener.onResponse(parsed.result);
                }
            }
        });
    }

    @Override
    public void deliverError(final RequestError error) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ResponseErrorListener listener = errorListener;
                if (listener != null && !canceled) {
                    listener.onError(error);
                }
            }
        });
    }

    @Override
    public void notifyProgress(ProgressInfo progressInfo) {
        postProgress(progressInfo);
    }

    protected void postProgress(final ProgressInfo progressInfo) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike results and errors, progress is still delivered after cancel.
                ProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onProgress(progressInfo);
                }
            }
        });
    }

    public String getTrafficTag() {
        return DEFAULT_TYPE;
    }

    public int getTrafficType() {
        return 0;
    }

    public int getPriority() {
        return 1;
    }

    /**
     * Alias of setNeedCache, so it drives both isCacheable and isCacheResult.
     */
    public void setShouldCache(boolean shouldCache) {
        setNeedCache(shouldCache);
    }

    public RequestLeakListener getLeakListener() {
        return leakListener;
    }

    public void setLeakListener(RequestLeakListener leakListener) {
        this.leakListener = leakListener;
    }

    @Override
    public Object[] getWatchObjects() {
        // Collects only the listeners that are set; with none set the array is empty.
        List<Object> objects = new ArrayList<>();
        if (responseListener != null) objects.add(responseListener);
        if (errorListener != null) objects.add(errorListener);
        if (progressListener != null) objects.add(progressListener);
        return objects.toArray();
    }

    @Override
    public String getName() {
        return mUrl;
    }

    @Override
    public int getThreshold() {
        return 0;
    }

    @Override
    public void setCacheController(CacheController cc) {
        this.cacheController = cc;
    }

    @Override
    public CacheController getCacheController() {
        return cacheController;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void applyUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    @Override
    public String getKey() {
        // rawUrl normally wins; mUrl is used only when rawUrl has been set to null.
        return rawUrl != null ? rawUrl : mUrl;
    }

    @Override
    public int getMethod() {
        return mRequestType;
    }

    @Override
    public void setMethod(int method) {
        this.mRequestType = method;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so callers that change it change the headers this request sends.
        return headers;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Stores a copy, so later changes to the caller's map do not reach the request; null gives
        // an empty map, keeping getHeaders non-null.
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    @Override
    public Map<String, Object> getHttpParams() {
        return httpParams;
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public int getTimeoutMs() {
        // Reads the retryPolicy field directly rather than getRetryPolicy, so the policy's timeout
        // applies even with retries turned off; only a null policy falls back to
        // BaseHttpClient.TIMEOUT_MS.
        return retryPolicy != null ? retryPolicy.getTimeoutMs() : BaseHttpClient.TIMEOUT_MS;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public String getLegacyBody() {
        return null;
    }

    @Override
    public RequestBody buildRequestBody() {
        // With no body, BaseNetwork sends an empty body for POST and PUT and none for DELETE.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + DEFAULT_ENCODING;
    }

    @Override
    public void markDelivered() {
        delivered = true;
    }

    @Override
    public boolean isDelivered() {
        return delivered;
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public void setCacheable(boolean isCacheResult) {
        this.cacheResult = isCacheResult;
    }

    @Override
    public boolean isCacheResult() {
        // All three must hold: e.g. setCacheable(true) with setNeedCache(false), or a request
        // built with a null Cache, gives false.
        return cacheResult && needCache && cache != null;
    }

    @Override
    public Response<T> getResponse() {
        return response;
    }

    @Override
    public void notifyFinished() {
        // Read once into a local and run directly on the calling thread, not posted to the main
        // thread.
        Runnable r = onFinish;
        if (r != null) {
            r.run();
        }
    }

    @Override
    public void setOnFinish(Runnable runnable) {
        this.onFinish = runnable;
    }

    @Override
    public void setNetwork(Network n) {
        this.network = n;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public ResponseListener getResponseListener() {
        return responseListener;
    }

    @Override
    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public ResponseErrorListener getErrorListener() {
        return errorListener;
    }

    @Override
    public void setErrorListener(ResponseErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setStartListener(RequestStartListener startListener) {
        this.startListener = startListener;
    }

    @Override
    public RequestStartListener getStartListener() {
        return startListener;
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    @Override
    public void setCacheEntry(Cache.Entry entry) {
        this.cacheEntry = entry;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return shouldRetry ? retryPolicy : null;
    }

    @Override
    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    @Override
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * A 304 is only skipped once a response (for instance the cached one) has been delivered.
     */
    @Override
    public boolean isAllowNotModified() {
        return delivered;
    }

    @Override
    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        // The flag is set before abort, so BaseNetwork.execute sees the request as cancelled when
        // the aborted call fails and rethrows instead of retrying.
        canceled = true;
        Network n = network;
        if (n != null) {
            n.abort();
        }
    }

    @Override
    public boolean isCacheable() {
        // Reflects needCache alone; whether a result is actually stored is isCacheResult.
        return needCache;
    }

    @Override
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    @Override
    public Cache getCache() {
        return cache;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // E.g. for a subclass named R with url u and sequence 3 this gives "R{u, seq=3}", with ",
        // " and the cancel reason added before the brace when one is set.
        return getClass().getSimpleName() + "{" + mUrl + ", seq=" + sequence + (cancelReason != null ? ", " + cancelReason : "") + "}";
    }
}
