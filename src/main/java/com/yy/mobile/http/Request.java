/*
 * Contract for an HTTP request as RequestMonitor drives it. A request exposes its URL, method,
 * headers, body, network and cache settings, takes back the response or error, and records
 * delivery, cancellation and retry state. It also carries the listeners that RequestLeakListener
 * swaps out.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.rsp.ResponseData;
import com.yy.mobile.memory.InnerClassLeakMonitor;

import java.util.Map;

import okhttp3.RequestBody;

public interface Request<T> extends CacheControlable, Thresholdable, InnerClassLeakMonitor.IMonitorable {
    String DEFAULT_ENCODING = "UTF-8";

    /**
     * Plain int codes for setMethod and getMethod: GET 0, POST 1, PUT 2, DELETE 3.
     */
    interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    String getUrl();

    int getMethod();

    Map<String, String> getHeaders();

    Map<String, Object> getHttpParams();

    ProgressListener getProgressListener();

    void setProgressListener(ProgressListener progressListener);

    void setMethod(int method);

    void setHeaders(Map<String, String> headers);

    int getTimeoutMs();

    /**
     * 内部回调 不要自己调用
     *
     * @param response data
     */
    void deliverResponse(ResponseData response);

    /**
     * 设置tag
     *
     * @param tag tag
     */
    void setTag(Object tag);

    Object getTag();

    /**
     * 字符串参数
     *
     * @return params
     */
    @Deprecated
    String getLegacyBody();

    /**
     * 构建请求体
     *
     * @return RequestBody
     */
    RequestBody buildRequestBody();

    /**
     * 请求体的内容类型
     *
     * @return content type
     */
    String getBodyContentType();

    /**
     * RequestMonitor calls this and then notifyFinished only after deliverResponse returns; a
     * skipped not-modified or null result gets neither.
     */
    void markDelivered();

    boolean isDelivered();

    /**
     * Returns the sequence number of this request
     */
    int getSequence();

    /**
     * 应用url
     *
     * @param url url
     */
    void applyUrl(String url);

    /**
     * 设置新的url
     *
     * @param url
     */
    void setUrl(String url);



    /**
     * <p>
     * 返回ResponseError 到客户端
     *
     * @param error error对象
     */
    void deliverError(com.yy.mobile.http.rsp.RequestError error);

    /**
     * 设置是否需要缓存的结果
     *
     * @param isCacheResult cache result
     */
    void setCacheable(boolean isCacheResult);

    /**
     * Together with a non-null cache entry on getResponse, this decides whether RequestMonitor
     * stores that entry in getCache under getKey.
     */
    boolean isCacheResult();

    Response<T> getResponse();

    /**
     * 当请求完毕执行之后
     */
    void notifyFinished();

    /**
     * 当执行的结果准备好的时候通知
     *
     * @param runnable 执行体
     */
    void setOnFinish(Runnable runnable);

    /**
     * 设置网络实现
     *
     * @param n network
     */
    void setNetwork(Network n);

    /**
     * 获取net
     * network
     */
    Network getNetwork();

    void notifyProgress(ProgressInfo progressInfo);

    /**
     * RequestLeakListener.bind reads the current listener from each of these getters before
     * installing itself through the matching setter.
     */
    ResponseListener getResponseListener();

    void setResponseListener(ResponseListener responseListener);

    ResponseErrorListener getErrorListener();

    void setErrorListener(ResponseErrorListener errorListener);

    void setStartListener(RequestStartListener startListener);

    RequestStartListener getStartListener();

    Cache.Entry getCacheEntry();

    void setCacheEntry(Cache.Entry entry);

    RetryPolicy getRetryPolicy();

    /**
     * 设置是否重试
     *
     * @param shouldRetry
     */
    void setShouldRetry(boolean shouldRetry);

    /**
     * 设置重试策略
     *
     * @param retryPolicy retryPolicy
     */
    void setRetryPolicy(RetryPolicy retryPolicy);

    /**
     * When true, a not-modified network result ends the run in RequestMonitor without any
     * delivery.
     */
    boolean isAllowNotModified();

    void setRawUrl(String rawUrl);

    String getKey();

    void setNeedCache(boolean needCache);

    /**
     * Checked once before the network runs; a cancelled request only gets a cancel reason naming
     * RequestMonitor.
     */
    boolean isCanceled();

    void cancel();

    boolean isCacheable();

    void setCancelReason(String cancelReason);

    Cache getCache();

    void setRetryCount(int retryCount);

    int getRetryCount();

    long getTimestamp();


}
