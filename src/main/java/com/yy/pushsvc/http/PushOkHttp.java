/*
 * Sends blocking GET and POST requests through OkHttp for the push service and wraps each result
 * in a PushHttpResp. Both request methods resolve the host through Commom.getHostIps and build the
 * URL against one returned address, or the host name when none come back. They keep the original
 * name in a host header and build a fresh client from getBuilder on each call, storing it in the
 * static mClient. trustHostsRelease adds a TLS 1.2 socket factory backed by the system trust
 * anchors and a hostname check that treats IP-address hosts separately; getUseSystem applies it on
 * every call, postUseSystem only for HTTPS. Both methods are static synchronized, so calls run one
 * at a time on the class lock, and a failure becomes a response with code -1 instead of an
 * exception.
 */
package com.yy.pushsvc.http;

import com.yy.pushsvc.util.PushLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class PushOkHttp {
    private static final String TAG = "PushOkHttp";
    /**
     * Replaced by a newly built client on every request; both synchronized methods write it while
     * holding the class lock.
     */
    static OkHttpClient mClient = null;

    public PushOkHttp() {
    }

    /**
     * Shared base settings: 10 s to connect, 30 s per read, and OkHttp's retry of failed
     * connection attempts. Each call returns a new builder, so TLS settings added for one request
     * are not carried into the next.
     */
    private static OkHttpClient.Builder getBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        return builder;
    }

    /**
     * Returns code 200 with the body text on success, and the status code with the reason phrase
     * on any other status. It returns -1 with the exception text when anything throws.
     */
    public synchronized static PushHttpResp getUseSystem(boolean isWeb, PushHttpReq req) {
        PushHttpResp resp;
        try {
            boolean isHttp = req.protocol == PushHttpReq.HttpProtocol.HTTP;
            HashSet<String> ips = Commom.getHostIps(req.host);
            String ipAddr = isHttp ? "http://" : "https://";
            // HashSet order is unspecified, so when several addresses resolve, which one is used
            // is not fixed; an empty set falls back to the plain host name.
            String host = ips.isEmpty() ? req.host : ips.iterator().next();
            ipAddr += host;
            ipAddr += req.path;

            // Appends each param as key=value& in the map's iteration order, then trims the
            // trailing '&'; e.g. {a=1} gives path?a=1.
            if (!req.params.isEmpty()) {
                ipAddr += "?";
                for (Map.Entry<String, String> entry : req.params.entrySet()) {
                    ipAddr += entry.getKey() + "=" + entry.getValue() + "&";
                }
                ipAddr = ipAddr.substring(0, ipAddr.length() - 1);
            }
            URL url = new URL(ipAddr);

            OkHttpClient.Builder builder = getBuilder();
            // Applied here regardless of protocol; for an http URL the TLS settings are simply not
            // exercised.
            trustHostsRelease(builder);
            mClient = builder.build();
            // The host header carries the original name because the URL may point at a raw IP
            // address.
            Request request = new Request.Builder()
                    .addHeader("host", req.host)
                    .addHeader("Charset", "UTF-8")
                    .addHeader("Content-type", "application/json")
                    .addHeader("User-Agent", "HttpUrlConnection/Android")
                    .get()
                    .url(url)
                    .build();
            Response response = mClient.newCall(request).execute();
            int responseCode = response.code();
            PushLog.log(TAG, " get statusCode:" + url + "/" + responseCode);
            // Only 200 counts as success; other 2xx codes such as 204 take the failure branch and
            // return the reason phrase.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String body = response.body().string();
                resp = new PushHttpResp(responseCode, true, body);
            } else {
                resp = new PushHttpResp(responseCode, false, response.message());
                response.close();
            }
        } catch (Throwable e) {
            PushLog.log(TAG, "get exception:" + e.toString());
            resp = new PushHttpResp(-1, false, "GetException:" + e.toString());
        }
        return resp;
    }

    /**
     * Same flow as getUseSystem, but sends req.content as a form-encoded body and carries the
     * trace id.
     */
    public synchronized static PushHttpResp postUseSystem(boolean isWeb, PushHttpReq req) {
        PushHttpResp resp;
        try {
            HashSet<String> ips = Commom.getHostIps(req.host);
            String host = ips.isEmpty() ? req.host : ips.iterator().next();
            // The query always starts with traceid, so each param is prefixed with '&'; e.g.
            // traceId t1 with {a=1} gives ?traceid=t1&a=1.
            StringBuilder p = new StringBuilder("?traceid=" + req.traceId);
            for (Map.Entry<String, String> entry : req.params.entrySet()) {
                p.append("&").append(entry.getKey()).append("=");
                p.append(entry.getValue());
            }
            OkHttpClient.Builder builder = getBuilder();
            URL url;
            if (req.protocol == PushHttpReq.HttpProtocol.HTTP) {
                url = new URL("http://" + host + req.path + p.toString());
            } else {
                url = new URL("https://" + host + req.path + p.toString());
                // Here the TLS settings are added only for HTTPS URLs.
                trustHostsRelease(builder);
            }
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), req.content);
            mClient = builder.build();
            Request request = new Request.Builder()
                    .addHeader("host", req.host)
                    .addHeader("X-traceid", req.traceId)
                    .addHeader("User-Agent", "HttpUrlConnection/Android")
                    .post(body)
                    .url(url)
                    .build();
            Response response = mClient.newCall(request).execute();
            int responseCode = response.code();
            PushLog.log(TAG, "post statusCode:" + url + "/" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String result = response.body().string();
                resp = new PushHttpResp(responseCode, true, result);
            } else {
                resp = new PushHttpResp(responseCode, false, response.message());
                response.close();
            }
        } catch (Throwable e) {
            PushLog.log(TAG, "post exception:" + e.toString());
            resp = new PushHttpResp(-1, false, "PostException:" + e.toString());
        }
        return resp;
    }

    /**
     * Failures while setting up TLS are only logged; the builder then keeps OkHttp's defaults and
     * the request still proceeds.
     */
    private static void trustHostsRelease(OkHttpClient.Builder builder) {
        try {
            PushLog.log(TAG, ".trustHostsRelease");
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // A null key store makes the factory use the system's default trust anchors
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            // Casts the first trust manager of the default factory to X509TrustManager; if that
            // cast fails, the catch below logs it.
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(final String hostname, final SSLSession sslSession) {
                    // IP-literal hosts, as produced by the address lookup, are checked against the
                    // session by Commom.verifyIp; host names go to the platform default verifier.
                    if (Commom.verifyAsIpAddress(hostname)) {
                        return Commom.verifyIp(sslSession);
                    } else {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                }
            });
        } catch (Throwable e) {
            PushLog.log(TAG, "- trustHostsRelease: " + e);
        }
    }
}
