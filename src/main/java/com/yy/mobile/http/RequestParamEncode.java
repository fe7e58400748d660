/*
 * Produces all request parameters already encoded as one string.
 */
package com.yy.mobile.http;

/**
 * 请求参数的编码算子
 *
 */
public interface RequestParamEncode {
    public String getEncodedParams();
}
