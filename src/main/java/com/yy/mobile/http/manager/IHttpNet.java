/*
 * Declares the HTTP entry point; in HttpNetImp, init must run before addInterceptor or asyncSend,
 * and requests are cancelled by tag.
 */
package com.yy.mobile.http.manager;

import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestIntercepter;
import com.yy.mobile.http.config.IHttpNetConfig;

public interface IHttpNet {

    /**
     * 如果有拦截器，添加拦截器
     * @param inte 拦截器
     */
    void addInterceptor(RequestIntercepter inte);

    /**
     * 配置okhttp
     */
    void init(IHttpNetConfig config);

    /**
     * 根据tag取消请求
     */
    void cancelByTag(Object tag);

    /**
     * 网络请求
     */
    void asyncSend(Request request);
}
