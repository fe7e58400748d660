/*
 * Sends a Request through the shared OkHttp client and turns the reply into ResponseData or a
 * RequestError subclass. execute loops over performRequest and asks the request's RetryPolicy
 * after each failure. performRequest merges the shared default headers with the request's own and
 * adds If-None-Match from a cached entry's ETag. It then picks the HTTP method, runs the call, and
 * maps I/O exceptions to timeout, no-connection or general network errors. readBody is the hook
 * that subclasses override to consume the body another way, and the latest Call is kept so abort
 * can cancel it from another thread.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.HttpCode;
import com.yy.mobile.http.rsp.NetworkError;
import com.yy.mobile.http.rsp.NoConnectionError;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.rsp.ResponseData;
import com.yy.mobile.http.rsp.TimeoutError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Runs a Request on the shared OkHttp client with the app's default headers, retrying through the
 * request's RetryPolicy.
 */
public class BaseNetwork implements Network {

    /**
     * Shared by every instance and guarded by synchronizing on the map itself, as both
     * setDefaultHeaders and fillHeaders do.
     */
    private static final Map<String, String> defaultHeaders = new HashMap<>();

    /**
     * Volatile so that abort, running on another thread, sees the call stored by performRequest;
     * each attempt replaces it, so abort cancels only the most recent one.
     */
    private volatile Call call;

    public static void setDefaultHeaders(Map<String, String> headers) {
        synchronized (defaultHeaders) {
            // Replaces rather than merges: passing null or an empty map leaves no default headers
            // at all.
            defaultHeaders.clear();
            if (headers != null) {
                defaultHeaders.putAll(headers);
            }
        }
    }

    /**
     * Puts the default headers, made header-safe, into the given map.
     */
    protected void fillHeaders(Map<String, String> headers) {
        synchronized (defaultHeaders) {
            for (Map.Entry<String, String> e : defaultHeaders.entrySet()) {
                headers.put(processUrl(e.getKey()), processUrl(e.getValue()));
            }
        }
    }

    /**
     * URL-encodes each character that a header may not hold (outside printable ASCII); null
     * becomes "".
     */
    protected String processUrl(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Keeps characters 0x20 to 0x7e as they are; anything else is percent-encoded as
            // UTF-8, e.g. a tab becomes "%09" and "é" becomes "%C3%A9".
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            } else {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append('?');
                }
            }
        }
        return sb.toString();
    }

    @Override
    public ResponseData execute(Request<?> request) throws RequestError {
        // Ends only by returning a response or by an error thrown out of the catch block; when
        // policy.retry returns normally the request is sent again.
        while (true) {
            try {
                return performRequest(request);
            } catch (RequestError error) {
                RetryPolicy policy = request.getRetryPolicy();
                // A null policy (setShouldRetry(false) on BaseRequest) or a cancelled request
                // rethrows the current error at once instead of retrying.
                if (policy == null || request.isCanceled()) {
                    throw error;
                }
                policy.retry(request, error);
            }
        }
    }

    protected ResponseData performRequest(Request<?> request) throws RequestError {
        // A fresh map on each attempt, so every retry re-reads the defaults and the request's
        // current headers.
        Map<String, String> headers = new HashMap<>();
        fillHeaders(headers);
        if (request.getHeaders() != null) {
            // Added after the defaults, so a request header with the same encoded name overrides
            // the default one.
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                headers.put(processUrl(e.getKey()), processUrl(e.getValue()));
            }
        }
        Cache.Entry cached = request.getCacheEntry();
        if (cached != null && cached.etag != null) {
            // Put last, so it overrides any If-None-Match the request set itself; the etag is not
            // passed through processUrl.
            headers.put("If-None-Match", cached.etag);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .headers(Headers.of(headers));
        if (request.getTag() != null) {
            builder.tag(request.getTag());
        }
        RequestBody body;
        switch (request.getMethod()) {
            case Request.Method.POST:
                body = request.buildRequestBody();
                // OkHttp's post and put reject a null body, so an empty body is sent when the
                // request builds none.
                builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.PUT:
                body = request.buildRequestBody();
                builder.put(body != null ? body : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.DELETE:
                // OkHttp's delete accepts a null body, so no empty-body substitute is needed here.
                builder.delete(request.buildRequestBody());
                break;
            // Every other method code, GET included, is sent as a GET.
            default:
                builder.get();
        }
        OkHttpClient client = BaseHttpClient.getClient();
        // Stored before execute so that abort can cancel this call while it is still running.
        call = client.newCall(builder.build());
        okhttp3.Response rsp = null;
        try {
            rsp = call.execute();
            Map<String, String> rspHeaders = new HashMap<>();
            for (String name : rsp.headers().names()) {
                rspHeaders.put(name, rsp.header(name));
            }
            int status = rsp.code();
            // On 304 the body is not read: the data comes from the cached entry (null when there
            // is none), and the last argument marks the response as not modified.
            if (status == HttpCode.NOT_MODIFIED) {
                return new ResponseData(status, cached == null ? null : cached.data, rspHeaders, true);
            }
            byte[] data = readBody(request, rsp.body(), status);
            ResponseData responseData = new ResponseData(status, data, rspHeaders, false);
            // A status outside 200–299, e.g. 404, still has its body read first and then is thrown
            // as ServerError carrying that data and the headers.
            if (status < 200 || status > 299) {
                throw new ServerError(responseData);
            }
            return responseData;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (UnknownHostException | ConnectException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            // Closes the response whether the method returns or throws; rsp is still null when
            // execute itself failed.
            if (rsp != null) {
                rsp.close();
            }
        }
    }

    /**
     * Reads the whole body; download networks write it to a file instead.
     */
    protected byte[] readBody(Request<?> request, ResponseBody body, int status) throws IOException {
        // A missing body yields an empty array rather than null.
        return body == null ? new byte[0] : body.bytes();
    }

    @Override
    public void abort() {
        // Reads the volatile field once so that the null check and the cancel act on the same call
        // even if performRequest replaces it meanwhile.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
