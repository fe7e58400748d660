/*
 * An immutable description of one push HTTP request. It holds protocol, host, path, body and query
 * parameters, plus a trace id generated at construction. PushHttpConn reads these fields to build
 * the URL, headers and body.
 */
package com.yy.pushsvc.http;

import java.util.HashMap;
import java.util.UUID;

public class PushHttpReq
{

    public static enum ReqParams
    {
        MEHTOD,
        CONTENT
    }

    public static enum HttpProtocol
    {
        HTTP,
        HTTPS
    }
    
	public final HttpProtocol protocol;
	public final String host;
	public final String path;
	public final String traceId;
	public final String content;
	public final HashMap<String, String> params;
	
    public PushHttpReq(HttpProtocol protocol, String host, String path)
    {
        // Requests made this way have an empty body.
        this(protocol, host, path, "");
    }
    
    public PushHttpReq(HttpProtocol protocol, String host, String path, String socketContent)
    {
        this.protocol = protocol;
        this.host = host;
        this.path = path;
        content = socketContent;
        // A random UUID joined to the creation time in milliseconds, so each request object
        // carries its own id.
        traceId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
        params = new HashMap<String, String>(5);
    }

    /**
     * Returns this so calls can be chained. A repeated key replaces the earlier value.
     */
    public PushHttpReq addParams(String key, String value)
    {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "PushHttpReq{"+
                ", protocol='" + protocol + '\'' +
                ", host='" + host + '\'' +
                ", path='" + path + '\'' +
                ", traceId='" + traceId + '\'' +
                ", content='" + content + '\'' +
                ", params.size='" + params.size() + '\'' +
                '}';
    }
}
