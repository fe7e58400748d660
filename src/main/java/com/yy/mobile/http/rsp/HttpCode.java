package com.yy.mobile.http.rsp;

/**
 * Constants for the status codes named in this package; ResponseData defaults to OK.
 */
public final class HttpCode {
    /**
     * http code: 200 ok
     */
    public static final int OK = 200;
    /**
     * http code:206 partial content
     */
    public static final int PARTIAL_CONTENT = 206;

    /**
     * http code: 304 not modified
     */
    public static final int NOT_MODIFIED = 304;
    /**
     * http code:401 unauthorized
     */
    public static final int UNAUTHORIZED = 401;
    /**
     * http code:403 forbidden
     */
    public static final int FORBIDDEN = 403;
}
