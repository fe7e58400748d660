/*
 * RequestError subclass whose three constructors pass a ResponseData, nothing, or a message
 * straight to the superclass.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.rsp.ResponseData;

/**
 * 请求服务器端错误异常，主要用于封装服务器端返回的异常信息
 */
public class ServerError extends RequestError {

	public ServerError(ResponseData response) {
		super(response);
	}

	public ServerError() {
		super();
	}

	public ServerError(String message) {
		super(message);
	}
}
