/*
 * Holds the outcome of a request: either a result with its optional cache entry, or a
 * RequestError, set once through the success or error factory since both constructors are private.
 * isSuccess looks only at error, so success(null, null) counts as successful. The intermediate and
 * fromCache flags are mutable, start false and are not touched by either factory.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;

/**
 * 封装请求的响应
 */
public class Response<T> {
    /** 返回响应的内容 */
    public final T result;
    
    /** 返回请求的缓存内容, 如果有的话*/
    public final Cache.Entry cacheEntry;
    
    /** 请求失败时需要返回的错误内容 */
    public final RequestError error;

    /** 标示是否为一个中间结果 */
    public boolean intermediate = false;

    /** 缓存刷新中是否从缓存返回*/
    public boolean fromCache = false;
    /** 请求是否成功返回 */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * 请求成功
     * 
     * @param result 返回的内容
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 请求失败
     * 
     * @param error 错误信息
     */
    public static <T> Response<T> error(RequestError error) {
        return new Response<T>(error);
    }

    /** 请求成功的内容构造函数 */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /** 请求失败的内容构造函数 */
    private Response(RequestError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
