/*
 * Network failure for when no connection could be made; it has no constructor that takes response
 * data.
 */
package com.yy.mobile.http.rsp;

public class NoConnectionError extends NetworkError {

    public NoConnectionError() {
    }

    public NoConnectionError(Throwable e) {
        super(e);
    }
}
