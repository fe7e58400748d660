/*
 * Single predicate deciding whether a given request should be intercepted.
 */
package com.yy.mobile.http;

/**
 * 请求拦截器
 */
public interface RequestIntercepter {
    boolean shouldIntercept(Request request);
}
