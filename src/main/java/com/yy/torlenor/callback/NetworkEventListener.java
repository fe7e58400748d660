/*
 * Reports timing milestones of tagged OkHttp calls to AuthLoginCommonProxy.Instance as
 * onLoginElapsedEvent results. Each reporting callback reads the request tag and compares its
 * toString() with one of two fixed labels. On a match it forwards a label-plus-stage string such
 * as "creditLoginDnsEnd". Requests tagged antiGetSdkCodeReq report only call start, end and
 * failure, while requests tagged creditLogin also report the DNS and connect stages. OkHttp
 * invokes these callbacks in request-lifecycle order, so the reported strings follow that order;
 * every other event only defers to the base listener.
 */
package com.yy.torlenor.callback;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps no per-call state; every decision comes from the tag and headers of the call's request.
 */
public class NetworkEventListener extends EventListener {

    private String TAG = "udbAuth-NetworkEventListener";
    /**
     * Labels are matched with an exact, case-sensitive TextUtils.equals against the tag's
     * toString(), so a non-String tag whose text equals the label also matches.
     */
    private String antiGetSdkCodeReq = "antiGetSdkCodeReq";
    private String creditLogin = "creditLogin";

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // The null check guards the toString() calls below; a request whose tag matches neither
        // label reports nothing.
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(antiGetSdkCodeReq, mutexTag.toString())) {
                // The two checks are independent ifs, but the labels differ, so a tag matches at
                // most one and each callback reports at most once.
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "antiGetSdkCodeReqCallEnd");
            }
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginCallEnd");
            }
        }
    }

    /**
     * For a given call OkHttp ends with either callEnd or callFailed, so a tracked call yields one
     * of the ...CallEnd or ...CallFailed labels.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(antiGetSdkCodeReq, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "antiGetSdkCodeReqCallFailed");
            }
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginCallFailed");
            }
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(antiGetSdkCodeReq, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "antiGetSdkCodeReqCallStart");
            }
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                // Only the creditLogin start event carries a trace id: the x-traceid header is
                // read here, giving null when absent, and attached through setTraceid before
                // reporting.
                String traceId = call.request().header("x-traceid");
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent.setTraceid(traceId), "creditLoginCallStart");
            }
        }
    }

    /**
     * Connect and DNS stages are reported for creditLogin only, and OkHttp skips these events when
     * the call reuses a pooled connection, so a missing stage does not mean the call failed.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginConnectEnd");
            }
        }
    }

    /**
     * connectFailed can be followed by another connectStart when OkHttp retries a different route,
     * so a single call may produce several connect labels.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginConnectFailed");
            }
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginConnectStart");
            }
        }
    }

    /**
     * This and the remaining overrides only call the base implementation and report nothing;
     * reporting for another stage would follow the tag-check pattern above.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginDnsEnd");
            }
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        Object mutexTag = call.request().tag();
        if (mutexTag != null) {
            if (TextUtils.equals(creditLogin, mutexTag.toString())) {
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "creditLoginDnsStart");
            }
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }
}
