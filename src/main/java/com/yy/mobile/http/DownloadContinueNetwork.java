package com.yy.mobile.http;

import com.yy.mobile.http.rsp.HttpCode;

/**
 * A download that a retry continues from the bytes already written (DownloadContinueRetryPolicy
 * sends a Range header from getCurrentProgress).
 */
public class DownloadContinueNetwork extends DownloadNetwork {

    public DownloadContinueNetwork(String filePath) {
        super(filePath);
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected boolean append(int status) {
        return status == HttpCode.PARTIAL_CONTENT && currentProgress > 0;
    }
}
