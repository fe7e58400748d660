package com.yy.mobile.file;

import android.content.Context;

/**
 * Entry point for submitting requests; the processor it returns is already started.
 */
public interface FileRequestPortal {

    /**
     * Initialize setting here
     *
     * @param context
     */
    void init(Context context);

    /**
     * Add a request to the processor
     *
     * @param fileRequest
     */
    FileRequest addRequest(FileRequest fileRequest);

    /**
     * Get processor object
     *
     * @return
     */
    FileProcessor getProcessor();
}
