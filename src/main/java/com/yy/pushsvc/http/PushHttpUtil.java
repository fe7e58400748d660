package com.yy.pushsvc.http;

/**
 * Chooses the client for the push server's requests: post goes through OkHttp, the *UseSystem calls
 * through HttpURLConnection.
 */
public final class PushHttpUtil {

    public static PushHttpResp post(boolean isTest, PushHttpReq req) {
        return PushOkHttp.postUseSystem(isTest, req);
    }

    public static PushHttpResp postUseSystem(boolean isTest, PushHttpReq req) {
        return PushHttpConn.postUseSystem(isTest, req);
    }

    public static PushHttpResp getUseSystem(boolean isTest, PushHttpReq req) {
        return PushHttpConn.getUseSystem(isTest, req);
    }
}
