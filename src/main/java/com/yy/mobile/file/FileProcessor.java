package com.yy.mobile.file;

import android.content.Context;
import android.os.Handler;

import com.yy.mobile.http.ByteArrayPool;

/**
 * Queues file requests, runs them on dispatcher threads and cancels them by filter or tag.
 */
public interface FileProcessor {

    /**
     * A simple predicate or filter interface for Requests.
     */
    interface FileRequestFilter {
        boolean matches(FileRequest<?> request);
    }

    /**
     * Add fileRequests to start
     *
     * @param fileRequest
     */
    FileRequest addRequest(FileRequest fileRequest);

    /**
     * Remove request from the active requests, called when request is finished
     *
     * @param fileRequest
     */
    void removeRequest(FileRequest fileRequest);

    /**
     * Handler requests use to deliver responses and progress. With BaseFileRequest, a null handler
     * delivers on the dispatcher thread.
     */
    void setHandler(Handler handler);

    /**
     * Cancels all fileRequests in this queue for which the given filter applies.
     *
     * @param filter The filtering function to use
     */
    void cancelMatching(FileRequestFilter filter);

    /**
     * cancel fileRequests with the tag
     *
     * @param tag
     */
    void cancelByTag(Object tag);

    /**
     * True before start() and after stop().
     */
    boolean isStopped();

    ByteArrayPool getByteArrayPool();

    /**
     * get context
     *
     * @return
     */
    Context getContext();

    /**
     * Handler used by requests to deliver responses and progress.
     *
     * @return
     */
    Handler getHandler();

    /**
     * start processor
     */
    void start();

    /**
     * stop processor
     */
    void stop();
}
