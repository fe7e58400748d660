package com.yy.mobile.http;

/**
 * Receives the directory the archive was unpacked into.
 */
public interface UnzipResponseListener {
    /**
     * 响应回调
     *
     * @param response 返回包装类
     */
    void onUnzipSuccess(String response);

}
