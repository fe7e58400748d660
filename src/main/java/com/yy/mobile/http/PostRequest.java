/*
 * Upload request whose body is always a URL-encoded form built from the string parameters; the
 * file maps of RequestParam are not read here.
 */
package com.yy.mobile.http;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends AbstractUploadRequest {

    public PostRequest(String url, RequestParam requestParam, ResponseListener responseListener, ResponseErrorListener errorListener) {
        super(url, requestParam, responseListener, errorListener);
    }

    public PostRequest(String url, RequestParam requestParam, ResponseListener responseListener, ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(url, requestParam, responseListener, errorListener, progressListener);
    }

    public PostRequest(String url, RequestParam requestParam, ResponseListener responseListener, ResponseErrorListener errorListener, ProgressListener progressListener, RetryPolicy retryPolicy) {
        super(url, requestParam, responseListener, errorListener, progressListener, retryPolicy);
    }

    @Override
    public RequestBody buildRequestBody() {
        // String params go in before list values, each in its map's iteration order.
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> stringEntry : requestParam.getStringParams().entrySet()
                ) {
            // FormBody.Builder.add percent-encodes names and values, unlike the addEncoded calls
            // in MultipartPostRequest.
            formBuilder.add(stringEntry.getKey(), stringEntry.getValue());
        }
        for (Map.Entry<String, List<String>> stringEntry : requestParam.getStringLists().entrySet()
                ) {
            // Only the first value of each list is sent and empty lists are skipped, so b -> [x,
            // y] gives just b=x.
            if(stringEntry.getValue().size()>0){
                formBuilder.add(stringEntry.getKey(),stringEntry.getValue().get(0));
            }
        }
        return formBuilder.build();
    }
}
