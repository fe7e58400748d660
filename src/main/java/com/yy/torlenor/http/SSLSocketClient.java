/*
 * Builds one X509 trust manager from the platform's default trust store on first use, then one TLS
 * socket factory over it, and caches both in static fields so every caller gets the same pair.
 * getSSLSocketFactory calls getX509TrustManager, and both lock the class, so concurrent first
 * calls build each object once. Host checks are passed to the default HttpsURLConnection verifier.
 */
package com.yy.torlenor.http;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the sign-in client: the platform's trust store and its hostname check.
 */
public final class SSLSocketClient {
    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    private SSLSocketClient() {
    }

    public static synchronized X509TrustManager getX509TrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default CA certificates.
                factory.init((KeyStore) null);
                // The first X509TrustManager found is kept. If there is none, the field stays null
                // and the check below throws, so callers never receive null.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                // A failed lookup leaves the field null, so a later call tries again instead of
                // caching the failure.
                throw new IllegalStateException("no X509 trust manager", e);
            }
            if (trustManager == null) {
                throw new IllegalStateException("no X509 trust manager");
            }
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // With no key managers (null), the context offers no client certificate. It trusts
                // exactly what getX509TrustManager trusts, so a client given both objects gets
                // matching ones.
                context.init(null, new TrustManager[]{getX509TrustManager()}, new SecureRandom());
                socketFactory = context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException("no TLS context", e);
            }
        }
        return socketFactory;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new SocketHostnameVerifier();
    }

    /**
     * Uses the platform's default verifier, which matches the host name against the session's peer
     * certificate.
     */
    public static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
