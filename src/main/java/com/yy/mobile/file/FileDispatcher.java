package com.yy.mobile.file;

import android.os.Process;

import com.yy.mobile.util.log.MLog;

import java.util.concurrent.BlockingQueue;

/**
 * Worker thread that loads requests one at a time from the shared queue.
 */
public class FileDispatcher extends Thread {

    /**
     * The queue of fileRequests to service.
     */
    private final BlockingQueue<FileRequest> queue;

    private FileProcessor processor;

    /**
     * Used for telling us to die.
     */
    private volatile boolean quitting = false;


    /**
     * Creates a new file dispatcher thread to service fileRequests from {@code queue}.
     *
     * @param queue a queue of file requests. not null.
     */
    public FileDispatcher(BlockingQueue<FileRequest> queue, String threaPrePrefix, FileProcessor processor) {
        super(threaPrePrefix + "FileDispatcher");
        this.queue = queue;
        this.processor = processor;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        // quitting is set before the interrupt so the take() catch sees it and exits. An interrupt
        // without quit is ignored.
        quitting = true;
        interrupt();
    }


    @Override
    public void run() {
        // Background priority keeps file loading below UI threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            FileRequest fileRequest = null;
            try {
                // Take a file request.
                while (true) {
                    fileRequest = queue.take();

                    if (fileRequest != null) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                if (quitting) {
                    return;
                }
                continue;
            }

            try {
                // Canceled requests are finished without loading, and no listener is called.
                if (fileRequest.isCanceled()) {
                    fileRequest.finish("FileRequest discard cancelled");
                    continue;
                }

                FileResponseData responseData = fileRequest.loadData();

                MLog.isDebugMode();

                // The response data is stored and the request marked done before delivery, so
                // listeners see a completed request.
                fileRequest.setResponseData(responseData);

                MLog.isDebugMode();

                // Mark fileRequests done
                fileRequest.markDone();

                // Post the response back.
                fileRequest.deliverResponse();
            } catch (FileRequestException e) {
                failRequest(fileRequest, e);
            } catch (Exception e) {
                // Any other Exception or Error is wrapped and delivered as a failure so the loop
                // keeps running.
                MLog.logErrorWithThrowable(FileRequestLogTag.TAG, "Unhandled exception ", e);
                fileRequest.deliverError(new FileRequestException(e));
            } catch (Error e) {
                MLog.logErrorWithThrowable(FileRequestLogTag.TAG, "Unhandled error ", e);
                fileRequest.deliverError(new FileRequestException(e));
            }
        }
    }

    private void failRequest(FileRequest request, FileRequestException error) {
        request.deliverError(error);
    }
}
