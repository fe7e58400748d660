/*
 * Receives the data of a successful, possibly intermediate, response.
 */
package com.yy.mobile.file;

public interface FileResponseListener<T> {
    void onResponse(T response);
}
