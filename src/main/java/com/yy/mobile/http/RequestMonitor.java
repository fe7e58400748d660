/*
 * Runnable that executes one request from start to end. It skips cancelled requests, fires the
 * start listener, runs the request's network, delivers the response, marks it delivered and
 * finished, then stores any cache entry. Failures are logged and handed to deliverError, and in
 * every case a BaseRequest is removed from the leak monitor and has its leak listener cleared.
 */
package com.yy.mobile.http;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.rsp.ResponseData;
import com.yy.mobile.memory.InnerClassLeakMonitor;
import com.yy.mobile.util.log.MLog;

/**
 * 执行HTTP请求的任务
 */
public class RequestMonitor implements Runnable {
    private static final String LOG_TAG = "RequestMonitor";

    /**
     * 请求封装
     */
    private Request request;

    public RequestMonitor(Request request) {
        this.request = request;
    }

    /**
     * In debug builds, rethrows an exception whose message mentions a thread.
     *
     * @param exception the exception that happened
     */
    private static void rethrowIfThreadViolation(Throwable exception) {
        if (BasicConfig.getInstance().isDebuggable()) {
            String message = exception.getMessage();
            // The spaces around "thread" keep it from matching words that only contain it. In a
            // debug build such a message is rethrown from the catch blocks of run, so no error is
            // delivered for it, though the finally block still runs.
            if (message != null && message.contains(" thread ")) {
                throw new RuntimeException(exception);
            }
        }
    }

    /**
     * Delivers the error to the request.
     *
     * @param request request
     * @param error   error
     */
    private static void deliverRequestError(Request<?> request, RequestError error) {
        request.deliverError(error);
    }

    /**
     * 请求运行主类
     */
    @Override
    public void run() {
        try {
            if (request.isCanceled()) {
                request.setCancelReason(getClass().getName() + " Network discard cancelled");
                return;
            }

            if (request.getStartListener() != null) {
                request.getStartListener().onStart();
            }
            ResponseData networkResponse = request.getNetwork().execute(request);
            // A null result, or a not-modified result the request accepts, returns early: nothing
            // is delivered, marked or finished, though the finally block still runs.
            if (networkResponse == null || (networkResponse.notModified && request.isAllowNotModified())) {
                return;
            } else {
                request.deliverResponse(networkResponse);
            }
            request.markDelivered();
            request.notifyFinished();

            // Caching comes after delivery and needs both the request's opt-in and a cache entry
            // on its response.
            if (request.isCacheResult() && request.getResponse().cacheEntry != null) {
                request.getCache().put(request.getKey(), request.getResponse().cacheEntry);
            }
        } catch (RequestError e) {
            MLog.logErrorWithThrowable(LOG_TAG, "request :" + request, e);
            rethrowIfThreadViolation(e);
            RequestMonitor.deliverRequestError(request, e);
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(LOG_TAG, "request :" + request, e);
            rethrowIfThreadViolation(e);
            request.deliverError(new RequestError(e));
        } finally {
            if (request instanceof BaseRequest) {
                InnerClassLeakMonitor.getInstance().unwatchObject((BaseRequest) request);
                ((BaseRequest) request).setLeakListener(null);
            }
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "YYRequest" + "{" + request.getUrl() + "}";
    }
}
