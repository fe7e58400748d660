/*
 * Keeps the HTTP settings that its setters fill in and hands them out through IHttpNetConfig.
 * getInterceptors returns the live interceptor list rather than a copy, so interceptors added
 * through it or through addInterceptor show up in the same list.
 */
package com.yy.mobile.http.config;

import android.content.Context;

import com.yy.mobile.http.RequestIntercepter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain holder of the HTTP client settings.
 */
public class HttpNetConfigImp implements IHttpNetConfig {

    private Context appContext;

    private String cacheDir;

    private int cacheSize;

    /**
     * Copy-on-write means code that iterates this list works on a snapshot, so an interceptor
     * added meanwhile causes no ConcurrentModificationException and only shows up on the next
     * iteration.
     */
    private final List<RequestIntercepter> interceptors = new CopyOnWriteArrayList<>();

    public void setAppContext(Context context) {
        this.appContext = context;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getCacheDirName() {
        return cacheDir;
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public List<RequestIntercepter> getInterceptors() {
        // This is the field itself, so callers that add to or remove from the returned list change
        // this config.
        return interceptors;
    }

    @Override
    public void addInterceptor(RequestIntercepter interceptor) {
        interceptors.add(interceptor);
    }
}
