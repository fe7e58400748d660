package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;

/**
 * 响应错误监听
 */
public interface ResponseErrorListener {
    
	/**
	 * 响应错误时回调
	 * 
	 * @param error 错误信息
	 */
    void onError(RequestError error);
    
}
