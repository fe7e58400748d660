package com.yy.mobile.http;

public final class OkHttpCallFactory implements okhttp3.Call.Factory {

    @Override
    public final okhttp3.Call newCall(okhttp3.Request request){
        // Every call is delegated to OkHttpClientHelper.newCall. This factory holds no state of
        // its own.
        return OkHttpClientHelper.newCall(request);
    }
}
