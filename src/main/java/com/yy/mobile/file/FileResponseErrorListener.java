/*
 * Receives the error of a failed request from ResponseDeliveryRunnable.
 */
package com.yy.mobile.file;

public interface FileResponseErrorListener {
    void onError(FileRequestException fileRequestException);
}
