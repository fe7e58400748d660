package com.yy.mobile.http;

import com.yy.mobile.http.utils.MiniOkHttpClientUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;

/**
 * Adds the common headers (app id, host, hdid, version) to each request that does not set them.
 */
public class DefaultParamsInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        okhttp3.Request.Builder builder = request.newBuilder();
        Headers common = MiniOkHttpClientUtils.INSTANCE.buildCommonHeaders();
        for (String name : common.names()) {
            if (request.header(name) == null) {
                builder.header(name, common.get(name));
            }
        }
        return chain.proceed(builder.build());
    }
}
