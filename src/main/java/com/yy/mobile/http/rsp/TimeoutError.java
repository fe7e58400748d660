/*
 * Request failure raised when a request times out, created empty or from its cause.
 */
package com.yy.mobile.http.rsp;

public class TimeoutError extends RequestError {

    public TimeoutError(Throwable t) {
        super(t);
    }

    public TimeoutError() {
        super();
    }
}
