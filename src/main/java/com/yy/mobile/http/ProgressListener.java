/*
 * Single-method callback that receives a ProgressInfo snapshot of transfer progress.
 */
package com.yy.mobile.http;

public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);
}
