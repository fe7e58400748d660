/*
 * Sends a string as the body of an upload request. buildRequestBody makes an OkHttp RequestBody
 * from the body field, which starts empty and is set with setBody, and a media type built from the
 * content type and charset. The defaults are application/octet-stream and utf-8.
 */
package com.yy.mobile.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StringPostRequest<T> extends AbstractUploadRequest{

    public static final String DEFAULT_CHARSET = "utf-8";
    protected String body = "";
    protected String contentType = "application/octet-stream";
    protected String charset = DEFAULT_CHARSET;

    public StringPostRequest(String url, RequestParam requestParam, ResponseListener listener, ResponseErrorListener errorListener){
        this(url, requestParam, listener, errorListener, null);
    }

    public StringPostRequest(String url, RequestParam requestParam, ResponseListener listener , ResponseErrorListener errorListener, ProgressListener progressListener){
        super(url, requestParam, listener, errorListener, progressListener);
    }

    @Override
    public RequestBody buildRequestBody(){
        // A non-empty Content-Type header overwrites the contentType field and stays there, so
        // setContentType has no effect while that header is set. Example: header "text/plain" with
        // charset "utf-8" gives "text/plain;charset=utf-8".
        if(getHeaders().get("Content-Type")!=null && !getHeaders().get("Content-Type").toString().isEmpty())
            contentType = getHeaders().get("Content-Type").toString();
        return RequestBody.create(MediaType.parse(contentType + ";charset=" + charset), body);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setContentType(String contentType){
        this.contentType = contentType;
    }

    public void setBody(String body){
        this.body = body;
    }
}
