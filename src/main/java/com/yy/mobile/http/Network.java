/*
 * Contract for running a request to a ResponseData, or throwing RequestError, and aborting.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.rsp.ResponseData;

public interface Network {

    ResponseData execute(Request<?> request) throws RequestError;

    /**
     * 中止请求
     */
    void abort();

}
