/*
 * Swaps a request's URL for the one HttpsParser returns and tells the URL listeners before the
 * request goes on down the chain.
 */
package com.yy.mobile.http.interceptor;

import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.http.utils.Utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Upgrades a request's http URL to https where HttpsParser's switch allows it for the host.
 */
public class HttpsParserInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String parsed = HttpsParser.upgradeToHttps(url);
        // A null result, the same string, or (below) a string HttpUrl cannot parse all leave the
        // request unchanged.
        if (parsed != null && !parsed.equals(url)) {
            HttpUrl newUrl = HttpUrl.parse(parsed);
            if (newUrl != null) {
                // Listeners get the request as it was, before it is rebuilt with the new URL.
                Utils.notifyUrlChanged(request, parsed);
                request = request.newBuilder().url(newUrl).build();
            }
        }
        return chain.proceed(request);
    }
}
