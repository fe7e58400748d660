/*
 * Request failure caused by the network, created empty, from a cause or from the server's response
 * data.
 */
package com.yy.mobile.http.rsp;

public class NetworkError extends RequestError {

    public NetworkError() {
    }

    public NetworkError(Throwable e) {
        super(e);
    }

    public NetworkError(ResponseData responseData) {
        super(responseData);
    }
}
