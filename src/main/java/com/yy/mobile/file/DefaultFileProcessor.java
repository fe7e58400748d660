/*
 * Runs file requests on FileDispatcher threads fed from one shared priority queue. addRequest
 * gives each request this processor and a new sequence number, records it in activeRequests and
 * enqueues it. Dispatchers take requests in compareTo order, and requests remove themselves
 * through removeRequest when finished. Cancelling only flags requests found in activeRequests, and
 * dispatchers and delivery runnables skip flagged ones. start must be called before queued
 * requests run.
 */
package com.yy.mobile.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.yy.mobile.http.ByteArrayPool;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.log.MLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultFileProcessor implements FileProcessor {

    protected static final int DEFAULT_THREAD_COUNT = 1;

    /**
     * Passed to ByteArrayPool for each new processor; because it is static, a change affects only
     * processors built afterwards.
     */
    protected static int poolSize = 4096;
    protected final Map<String, Queue<FileRequest>> requestsByKey;
    /**
     * Guarded by locking on the set itself, since callers, dispatchers and the delivery handler
     * all add, remove or scan it.
     */
    protected final Set<FileRequest> activeRequests;
    protected final PriorityBlockingQueue<FileRequest> requestQueue;
    protected FileDispatcher[] dispatchers; // dispatch fileRequests
    protected final ByteArrayPool byteArrayPool;

    protected AtomicInteger sequenceGenerator;

    protected boolean stopped;

    protected Handler handler;

    protected final String threadPrefix;

    protected final Context context;

    public DefaultFileProcessor(int threadCount, String threadPrefix, Context context) {
        // Requests built on this processor have their responses and progress delivered on the main
        // thread.
        this(threadCount, new SafeDispatchHandler(Looper.getMainLooper()), threadPrefix, context);
    }

    public DefaultFileProcessor(int threadCount, Handler handler, String threadPrefix, Context context) {
        requestsByKey = new ArrayMap<>(3);
        activeRequests = new HashSet<>(3);
        requestQueue = new PriorityBlockingQueue<>(5);
        sequenceGenerator = new AtomicInteger();
        // Starts stopped, so the first start launches the dispatchers.
        stopped = true;
        // Holds one slot per thread; each slot stays null until start fills it.
        dispatchers = new FileDispatcher[threadCount];
        this.handler = handler;
        byteArrayPool = new ByteArrayPool(poolSize);
        this.threadPrefix = threadPrefix;
        this.context = context;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public FileRequest addRequest(FileRequest request) {
        if (request == null) {
            return request;
        }
        request.setProcessor(this);
        synchronized (activeRequests) {
            activeRequests.add(request);
        }

        // The sequence number is assigned before the enqueue so that the queue's ordering can use
        // it.
        request.setSequenceNumber(nextSequenceNumber());

        MLog.isDebugMode();

        requestQueue.add(request);
        return request;
    }

    /**
     * Remove filerequest from active request sets, called when the request is finished
     *
     * @param fileRequest
     */
    @Override
    public void removeRequest(FileRequest fileRequest) {
        MLog.isDebugMode();
        if (fileRequest == null) {
            return;
        }

        synchronized (activeRequests) {
            activeRequests.remove(fileRequest);
        }
    }

    @Override
    public void cancelMatching(final FileRequestFilter filter) {

        // Guard against invalid args.
        if (filter == null) {
            return;
        }
        synchronized (activeRequests) {
            // In BaseFileRequest, cancel only sets a flag, so the set is not changed while it is
            // being iterated; removal happens later through finish.
            for (FileRequest request : activeRequests) {
                if (filter.matches(request)) {
                    request.cancel();
                }
            }
        }
    }

    @Override
    public void cancelByTag(final Object tag) {
        // Guard against invalid args.
        if (tag == null) {
            return;
        }
        FileRequestFilter filter = new FileRequestFilter() {
            @Override
            public boolean matches(FileRequest<?> request) {
                // Uses identity (==): two equal but distinct tag objects do not match.
                return request.getTag() == tag;
            }
        };
        cancelMatching(filter);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public ByteArrayPool getByteArrayPool() {
        return byteArrayPool;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Gets a sequence number with atomic incremention.
     */
    public int nextSequenceNumber() {
        // The first number handed out is 1.
        return sequenceGenerator.incrementAndGet();
    }

    @Override
    public void start() {
        // Restarting a running processor quits the old threads first; new ones serve the same
        // queue, so queued requests are kept.
        if (!stopped) {
            stop();
        }

        stopped = false;
        for (int i = 0; i < dispatchers.length; i++) {
            FileDispatcher networkDispatcher = new FileDispatcher(requestQueue, threadPrefix, this);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    @Override
    public void stop() {
        // Quitting interrupts the threads; requests stay in requestQueue and activeRequests until
        // a later start.
        stopped = true;
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].quit();
            }
        }
    }

}
