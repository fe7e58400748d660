/*
 * Base for file requests run by a FileProcessor, holding listeners, tag, priority, sequence number
 * and the cancel flag. addRequest on the processor sets the processor field. The delivery methods
 * then post a runnable to the processor's Handler, run it inline on the calling thread when that
 * handler is null, or do nothing when no processor is set. ResponseDeliveryRunnable sends a
 * response to the response or error listener. Unless the response is intermediate, it then calls
 * finish, which drops the request from the processor's active set. Subclasses supply getKey,
 * loadData and setResponseData.
 */
package com.yy.mobile.file;

import android.os.Handler;

import com.yy.mobile.util.log.MLog;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFileRequest<T> implements FileRequest<T> {
    protected Object tag;
    /**
     * Set by the processor in addRequest before the request enters its queue, where compareTo
     * reads it.
     */
    protected Integer sequenceNumber;
    /**
     * Read by the delivery runnables through getResponse; deliverError replaces it with a failure.
     */
    protected FileResponse<T> response;
    protected FileProcessor processor;
    protected FileResponseListener responseListener;
    protected FileResponseErrorListener errorListener;
    protected FileProgressListener progressListener;

    // Indicates that the request has been canceled.
    protected AtomicBoolean canceled = new AtomicBoolean(false);

    /**
     * Set by the dispatcher after setResponseData succeeds and before delivery.
     */
    protected boolean done = false;

    // Default priority
    protected Priority priority = Priority.NORMAL;

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public FileResponseListener getResponseListener() {
        return responseListener;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public FileResponseErrorListener getErrorListener() {
        return errorListener;
    }

    @Override
    public void markDone() {
        this.done = true;
    }

    @Override
    public void postDelivery(final Runnable callback) {
        // The handler is read once, so the same one decides both branches below.
        final Handler handler = null != processor ? processor.getHandler() : null;

        if (null != processor) {
            if (null == handler) {
                new ResponseDeliveryRunnable(this, getResponse(), callback).run();
            } else {
                handler.post(new ResponseDeliveryRunnable(this, getResponse(), callback));
            }
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public FileProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public FileResponse<T> getResponse() {
        return response;
    }

    @Override
    public void deliverResponse() {
        // A null callback means nothing extra runs after the listeners.
        postDelivery(null);
    }

    @Override
    public void finish(final String tag) {
        // The reason string is not used; finishing only removes the request from the processor's
        // active set.
        if (null != processor) {
            processor.removeRequest(this);
        }
    }

    @Override
    public void setSequenceNumber(int seq) {
        sequenceNumber = seq;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public void setResponseListener(FileResponseListener<T> listener) {
        responseListener = listener;
    }

    @Override
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public void setProgressListener(FileProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setErrorListener(FileResponseErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public int compareTo(FileRequest<T> other) {
        Priority left = getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ? this.getSequenceNumber() - other.getSequenceNumber() : right.ordinal() - left.ordinal();
    }

    @Override
    public void deliverError(FileRequestException error) {
        // A failure replaces any earlier response and then goes out on the same path as a success.
        response = FileResponse.failure(error);
        deliverResponse();
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    @Override
    public void postProgress(final FileProgressInfo info) {
        final Handler handler = null != processor ? processor.getHandler() : null;
        if (null != processor) {
            if (null == handler) {
                new ProgressDeliveryRunnable(this, progressListener, info).run();
            } else {
                handler.post(new ProgressDeliveryRunnable(this, progressListener, info));
            }
        }
    }

    @Override
    public void setProcessor(FileProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public FileProcessor getProcessor() {
        return processor;
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public String toString() {
        return getClass().getName() + "mUrl='" + getKey() + '\'' + '}';
    }

    /**
     * A cancelled request is finished when progress delivery runs, so it can leave the active set
     * before any final response; a null listener makes delivery a no-op.
     */
    public class ProgressDeliveryRunnable implements Runnable {
        private final FileRequest request;
        private final FileProgressListener listener;
        private final FileProgressInfo info;

        public ProgressDeliveryRunnable(FileRequest request, FileProgressListener listener, FileProgressInfo info) {
            this.request = request;
            this.listener = listener;
            this.info = info;
        }

        @Override
        public void run() {

            if (request.isCanceled()) {
                request.finish("Canceled in delivery runnable");
                return;
            } else {
                if (null != listener) {
                    if (MLog.isDebugMode()) {
                        Objects.toString(info);
                    }
                    listener.onProgress(info);
                }
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public class ResponseDeliveryRunnable implements Runnable {

        public final FileRequest request;
        public final FileResponse response;
        public final Runnable callback;

        public ResponseDeliveryRunnable(FileRequest request, FileResponse response, Runnable callback) {
            this.request = request;
            this.callback = callback;
            this.response = response;
        }

        @Override
        public final void run() {
            // Cancellation is checked again here because cancel may run after the runnable was
            // posted; in that case no listener is called.
            if (request.isCanceled()) {
                request.finish("canceled-at-delivery");
                return;
            }

            if (response.isSuccess()) {
                if (null != request.getResponseListener()) {
                    request.getResponseListener().onResponse(response.data);
                }
            } else {
                if (null != request.getErrorListener()) {
                    request.getErrorListener().onError(response.error);
                }
            }

            // Intermediate responses keep the request active so that later responses can still be
            // delivered; only a final one finishes it.
            if (response.intermediate) {
                MLog.isDebugMode();
            } else {
                request.finish("done");
            }

            // The callback runs after the listeners and after finish.
            if (null != callback) {
                callback.run();
            }
        }
    }
}
