package com.yy.mobile.file;

/**
 * Called on the processor's handler, or on the dispatcher thread when there is none. Not called
 * once the request is canceled.
 */
public interface FileProgressListener {
    /**
     * When posting progress info, this method will be called
     * @param progressInfo
     */
    void onProgress(FileProgressInfo progressInfo);
}
