package com.yy.mobile.http;

/**
 * 响应回调监听
 */
public interface ResponseListener<T> {
 /**
  * 响应回调
  * 
  * @param response 返回包装类
  */
    void onResponse(T response);
}
