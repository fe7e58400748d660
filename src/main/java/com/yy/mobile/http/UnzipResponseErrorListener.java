package com.yy.mobile.http;

/**
 * Receives a text description of why unzipping failed.
 */
public interface UnzipResponseErrorListener {
    /**
     * 响应错误时回调
     *
     * @param error 错误信息
     */
    void onUnzipError(String error);
}
