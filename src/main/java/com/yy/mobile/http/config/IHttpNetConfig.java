package com.yy.mobile.http.config;

import android.content.Context;

import com.yy.mobile.http.RequestIntercepter;

import java.util.List;

/**
 * Settings that RequestManager.init hands to the HTTP client: context, cache folder and the
 * request interceptors.
 */
public interface IHttpNetConfig {
    Context getContext();

    String getCacheDir();

    String getCacheDirName();

    int getCacheSize();

    List<RequestIntercepter> getInterceptors();

    void addInterceptor(RequestIntercepter interceptor);
}
