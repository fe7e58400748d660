/*
 * Acts as the HTTP entry point: init builds an OkHttpClient from the config and installs it, and
 * addInterceptor and asyncSend throw until init has succeeded. asyncSend may report traffic size
 * and watch BaseRequests for leaks, then runs interceptors and defaults the tag to the URL. It
 * tracks DownloadRequests by URL and posts a RequestMonitor to the IO executor. cancelByTag tries
 * three OkHttp clients in turn and falls back to the tracked download requests, which each
 * request's completion callback removes again.
 */
package com.yy.mobile.http.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.yy.mobile.flowconsume.FlowConSumeMgr;
import com.yy.mobile.http.BaseHttpClient;
import com.yy.mobile.http.BaseRequest;
import com.yy.mobile.http.DownloadRequest;
import com.yy.mobile.http.OkHttpClientHelper;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestIntercepter;
import com.yy.mobile.http.RequestLeakListener;
import com.yy.mobile.http.RequestMonitor;
import com.yy.mobile.http.config.IHttpNetConfig;
import com.yy.mobile.http.okhttp.OkHttpWrapperCore;
import com.yy.mobile.http.utils.MiniOkHttpClientUtils;
import com.yy.mobile.memory.InnerClassLeakMonitor;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * 网络请求入口类
 */
public class HttpNetImp implements IHttpNet {

    private static final String TAG = "HttpNetImp";

    private IHttpNetConfig config = null;

    /**
     * Set only after init succeeds; config is assigned before it, so config is non-null whenever
     * this is true.
     */
    private boolean initialized = false;

    /**
     * Keyed by request URL but looked up by tag in cancelRequestsByTag, so entries match only when
     * the tag equals the URL, as when asyncSend defaulted it.
     */
    private Map<String, List<DownloadRequest>> downloadRequests = new ConcurrentHashMap<>();

    /**
     * 如果有拦截器，添加拦截器
     * @param inte 拦截器
     */
    @Override
    public void addInterceptor(@NonNull RequestIntercepter inte){
        if (initialized) {
            config.addInterceptor(inte);
        } else {
            throw new RuntimeException("use http addInterceptor but have not init,crash!!!");
        }
    }

    /**
     * 配置okhttp
     */
    @Override
    synchronized public  void init(@NonNull IHttpNetConfig config) {

        // If any step throws, the exception is rethrown wrapped and initialized is not set.
        try {
            OkHttpClient bc = OkHttpWrapperCore.createClient(config);
            BaseHttpClient.setClient(bc);
            MiniOkHttpClientUtils.INSTANCE.setOkHttpClient(bc);
            this.config = config;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        initialized = true;
    }

    /**
     * Cancels queued and running calls whose tag equals the given one, and returns true if any
     * matched; a null client gives false.
     */
    private boolean cancelCalls(Object tag, OkHttpClient okHttpClient) {
        boolean canceled = false;
        if (okHttpClient == null) {
            return canceled;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                canceled = true;
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                canceled = true;
            }
        }
        return canceled;
    }

    /**
     * 根据tag取消请求：依次在各个OkHttpClient的请求队列中查找并取消，都没有找到时取消对应的下载请求
     * @param tag  取消请求的tag
     */
    @Override
    public void cancelByTag(Object tag) {
        if (tag != null) {
            // The search stops at the first client with a matching call, so calls with the same
            // tag on a later client are not cancelled.
            if (cancelCalls(tag, BaseHttpClient.getClient())) {
                return;
            }
            if (cancelCalls(tag, OkHttpClientHelper.INSTANCE.getDownloadClient())) {
                return;
            }
            if (cancelCalls(tag, OkHttpClientHelper.INSTANCE.getClient())) {
                return;
            }

            // Tracked download requests are cancelled only when none of the three clients had a
            // matching call.
            cancelRequestsByTag(tag);
        }
    }

    private void cancelRequestsByTag(Object tag) {
        List<DownloadRequest> requestList;
        synchronized (downloadRequests) {
            // Removing the list first means removeFromMap, run by later completion callbacks,
            // finds no list and returns.
            requestList = downloadRequests.remove(tag);
        }
        if (requestList != null) {
            List<DownloadRequest> snapshot;
            synchronized (requestList) {
                // cancel runs on a copy after both locks are released, so the list is not iterated
                // while others change it and no lock is held during cancel.
                snapshot = new ArrayList<>(requestList);
            }
            for (DownloadRequest request : snapshot) {
                request.cancel();
            }
        }
    }

    /**
     * 计算headers的长度
     */
    private int headerLength(Map<String, String> headers) {
        // Sums the character lengths of keys and values; for example {"A": "bc"} gives 3, and null
        // headers give 0.
        int headerLength = 0;
        if (headers == null) {
            return headerLength;
        }

        for (String key : headers.keySet()) {
            String value = headers.get(key);
            headerLength += key.length() + value.length();
        }
        return headerLength;
    }

    /**
     * 自动绑定请求生命周期的功能
     */
    @Override
    public void asyncSend(@NonNull Request request) {
        if (initialized) {
            if (request instanceof BaseRequest) {
                // Traffic reporting and leak watching run only when the monitor's scene 4 is
                // enabled.
                if (InnerClassLeakMonitor.getInstance().isSceneEnabled(4)) {
                    BaseRequest baseRequest = (BaseRequest) request;
                    // 检查流量
                    try {
                        RequestBody body = baseRequest.buildRequestBody();
                        long bodyLength = 0;
                        if (body != null) {
                            bodyLength = body.contentLength();
                        }
                        int headerLength = headerLength(baseRequest.getHeaders());
                        String url = baseRequest.getUrl();
                        int urlLength = url.length();

                        // Example: a 100-byte body, 3 header characters and a 20-character URL
                        // report 123.
                        long length = bodyLength + headerLength + urlLength;
                        MLog.logPrintFormat(TAG, "#asySend url:%s, bodyLength:%d, headerLength:%d, urlLength:%d", url, bodyLength, headerLength, urlLength);

                        if (!TextUtils.isEmpty(url)) {
                            FlowConSumeMgr.Companion.getInstance().reportHttpSize(url, true, length, "");
                        }
                    } catch (Throwable e) {
                        // Any failure while measuring is only logged; the request is still sent.
                        MLog.logDebugMessage(TAG, "#asySend throwable:" + e);
                    }
                    // The listener holds this manager weakly, so watching a request does not keep
                    // the manager alive.
                    InnerClassLeakMonitor.getInstance().watchMonitorable(baseRequest, new LeakListenerImpl(this), true);
                    RequestLeakListener requestLeakListener = new RequestLeakListener();
                    requestLeakListener.bind(baseRequest);
                    baseRequest.setLeakListener(requestLeakListener);
                }
            }
            if (config != null && config.getInterceptors() != null && config.getInterceptors().size() > 0) {
                for (RequestIntercepter interceptor : config.getInterceptors()) {
                    // Each interceptor sees the request before it is posted, in the config's
                    // order.
                    interceptor.shouldIntercept(request);
                }
            }
            if(request.getTag() == null){
                // Defaulting the tag to the URL lets cancelByTag(url) find the call and matches
                // the key used in downloadRequests.
                request.setTag(request.getUrl());
            }
            if(request instanceof DownloadRequest){
                // Tracking happens before posting, so a cancel made right after asyncSend can
                // already find the request.
                trackDownload((DownloadRequest)request);
            }
            YYTaskExecutor.postWithPriorityAndType(new RequestMonitor(request),0L,request.getSequence(), YYTaskExecutor.TaskType.IO);
        } else {
            throw new RuntimeException("use http asySend but have not init,crash!!!");
        }
    }

    /**
     * 记录下载请求，并通过 {@link DownloadRequest#setCompletionCallback} 在请求完成时将其移除
     */
    private boolean trackDownload(final DownloadRequest request) {
        final String url = request.getUrl();
        final Runnable completionCallback = request.getCompletionCallback();
        // The wrapper runs any earlier completion callback first, then drops the request from
        // downloadRequests.
        request.setCompletionCallback(new Runnable() {
            @Override
            public void run() {
                if (completionCallback != null) {
                    completionCallback.run();
                }
                removeFromMap(url, request);
            }
        });

        // The list is created under the map lock, so concurrent requests for one URL share a
        // single list.
        synchronized (downloadRequests) {
            List<DownloadRequest> requestList = downloadRequests.get(url);
            if (requestList == null) {
                requestList = new ArrayList<>();
                downloadRequests.put(url, requestList);
            }
            synchronized (requestList) {
                requestList.add(request);
            }
        }
        return true;
    }

    /**
     * 移除下载请求
     */
    private void removeFromMap(String url, DownloadRequest request) {
        synchronized (downloadRequests) {
            List<DownloadRequest> requestList = downloadRequests.get(url);
            if (requestList == null) {
                return;
            }

            synchronized (requestList) {
                requestList.remove(request);
                if (requestList.size() <= 0) {
                    // Empty lists are removed, so the map holds only URLs with live requests.
                    downloadRequests.remove(url);
                }
            }
        }
    }

    /**
     * 以弱引用持有HttpNetImp
     */
    public static final class LeakListenerImpl implements InnerClassLeakMonitor.LeakListener {

        public final WeakReference ref;

        public LeakListenerImpl(HttpNetImp manager) {
            ref = new WeakReference(manager);
        }

        @Override
        public void onLeakDetected(Object leaked, LifecycleOwner owner) {
            // Nothing happens once the manager has been garbage-collected.
            HttpNetImp manager = (HttpNetImp) ref.get();
            // 请求未被取消时，清理其泄漏监听并按tag取消请求
            if (manager != null) {
                if (leaked instanceof BaseRequest) {
                    BaseRequest baseRequest = (BaseRequest) leaked;
                    // Requests already cancelled are skipped.
                    if (!baseRequest.isCanceled()) {
                        RequestLeakListener requestLeakListener = baseRequest.getLeakListener();
                        if (requestLeakListener != null) {
                            // 这里需要把Listener置空，保证只执行一次错误回调
                            baseRequest.setLeakListener(null);
                            requestLeakListener.clearReferences();
                            // Cancelling by tag also cancels every other call that shares this
                            // request's tag.
                            manager.cancelByTag(baseRequest.getTag());
                        }
                    }
                }
            }
        }
    }

}
