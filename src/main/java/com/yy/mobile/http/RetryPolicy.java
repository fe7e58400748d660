package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;

/**
 * 重试策略
 */
public interface RetryPolicy {

	/**
	 * 取得当前请求的超时的毫秒数
	 * 
	 * @return 超时的毫秒数
	 */
	public int getTimeoutMs();

	/**
	 * 取得当前请求重试的次数
	 * 
	 * @return 重试次数
	 */
	public int getRetryCount();

	/**
	 * 调用重试
	 * 
	 * @param request 请求
	 * @param error 错误
	 * @throws RequestError
	 */
	public void retry(Request request, RequestError error) throws RequestError;
}
