package com.yy.mobile.file;

/**
 * The natural order is used by the processor's priority queue, so the smallest request runs first.
 */
public interface FileRequest<T> extends Comparable<FileRequest<T>> {

    /**
     * An enum declares that value all fileRequests's priority.
     * LOW level will no be responsed untill HIGH level responsed
     */
    public enum Priority {
        /**
         * Declaration order matters: BaseFileRequest compares ordinals, so HIGH (2) outranks
         * NORMAL (1) and LOW (0).
         */
        LOW,
        NORMAL,
        HIGH
    }

    /**
     * Default encoding.
     */
    final static String ENCODING = "UTF-8";

    /**
     * create a unique id of this request
     *
     * @return
     */
    String getKey();

    /**
     * Set by addRequest. Delivery and finish rely on it.
     */
    void setProcessor(FileProcessor processor);

    /**
     * return the tag of this request
     *
     * @return
     */
    Object getTag();

    FileProcessor getProcessor();

    /**
     * Whether the request is canceled
     *
     * @return
     */
    boolean isCanceled();

    /**
     * get priority of this request
     *
     * @return
     */
    Priority getPriority();

    /**
     * cancel this request
     */
    void cancel();

    /**
     * set tag
     *
     * @param tag
     */
    void setTag(Object tag);

    FileResponse<T> getResponse();

    /**
     * Get request error listener
     *
     * @return
     */
    FileResponseErrorListener getErrorListener();

    /**
     * Get success response listener
     *
     * @return
     */
    FileResponseListener getResponseListener();

    /**
     * Get request progress listener
     *
     * @return
     */
    FileProgressListener getProgressListener();

    /**
     * Mark this request as done
     */
    void markDone();

    /**
     * Deliver the response, then run the given runnable
     *
     * @param postDeliverRunnable
     */
    void postDelivery(Runnable postDeliverRunnable);

    /**
     * see if request is done
     *
     * @return
     */
    boolean isDone();

    /**
     * post request progress info
     *
     * @param progressInfo
     */
    void postProgress(FileProgressInfo progressInfo);

    /**
     * Runs on a dispatcher thread. A thrown exception is delivered as an error. setResponseData is
     * called next and must leave a response for delivery.
     */
    FileResponseData loadData() throws FileRequestException;

    /**
     * request response
     *
     * @param responseData
     * @throws FileRequestException
     */
    void setResponseData(FileResponseData responseData) throws FileRequestException;

    /**
     * deliever error info
     *
     * @param error
     */
    void deliverError(FileRequestException error);

    /**
     * deliever response data
     */
    void deliverResponse();

    /**
     * set request finish
     *
     * @param reason
     */
    void finish(String reason);

    /**
     * Set the sequence number for applying FIFO ordering
     *
     * @param seq
     */
    void setSequenceNumber(int seq);

    /**
     * Get the sequence number
     *
     * @return
     */
    int getSequenceNumber();

    /**
     * set the priority of this request
     *
     * @param priority
     */
    void setPriority(Priority priority);

    /**
     * set success response listener
     *
     * @param listener
     */
    void setResponseListener(FileResponseListener<T> listener);

    /**
     * progress info listener
     *
     * @param listener
     */
    void setProgressListener(FileProgressListener listener);

    /**
     * set error listener
     *
     * @param listener
     */
    void setErrorListener(FileResponseErrorListener listener);
}
