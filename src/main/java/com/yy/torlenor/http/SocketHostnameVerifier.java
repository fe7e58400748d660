/*
 * Adapts SSLSocketClient.verifyHostname to the HostnameVerifier interface, delegating every check
 * to it.
 */
package com.yy.torlenor.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final
class SocketHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return SSLSocketClient.verifyHostname(hostname, session);
    }
}
