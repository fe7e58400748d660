/*
 * Upload request that builds either a plain form body or a multipart body from RequestParam. When
 * there are no files, file data, content bodies or file lists, string params and list values go
 * into a form body. Otherwise every kind goes into a multipart form in a fixed order: string
 * params, list values, files, in-memory file data, content bodies, then file lists. The three
 * constructors only pass their arguments on to AbstractUploadRequest.
 */
package com.yy.mobile.http;

import com.yy.mobile.util.log.MLog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartPostRequest<T> extends AbstractUploadRequest {

    public MultipartPostRequest(String url, RequestParam requestParam, ResponseListener responseListener, ResponseErrorListener errorListener) {
        super(url, requestParam, responseListener, errorListener);
    }


    public MultipartPostRequest(String url, RequestParam requestParam, ResponseListener responseListener, ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(url, requestParam, responseListener, errorListener, progressListener);
    }


    public MultipartPostRequest(String url, RequestParam requestParam, ResponseListener responseListener, ResponseErrorListener errorListener, ProgressListener progressListener, RetryPolicy retryPolicy) {
        super(url, requestParam, responseListener, errorListener, progressListener, retryPolicy);
    }

    @Override
    public RequestBody buildRequestBody() {
        // The choice rests on these four maps only; string params alone never force a multipart
        // body.
        if (requestParam.getFiles().isEmpty() &&
                requestParam.getFileDataMap().isEmpty() &&
                requestParam.getContentBodies().isEmpty()
                && requestParam.getFileListMap().isEmpty()

                ) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> stringEntry : requestParam.getStringParams().entrySet()
            ) {
                // addEncoded takes names and values as already percent-encoded and does not encode
                // them again, unlike PostRequest, which uses add.
                formBuilder.addEncoded(stringEntry.getKey(), stringEntry.getValue());
            }
            // Every value of a list is sent under the same key: b -> [x, y] gives b=x&b=y.
            for (Map.Entry<String, List<String>> stringEntry : requestParam.getStringLists().entrySet()
            ) {
                List<String> list = stringEntry.getValue();
                for (String value : list
                ) {
                    formBuilder.addEncoded(stringEntry.getKey(), value);
                }

            }
            return formBuilder.build();
        } else {
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
            // FORM gives the body the multipart/form-data type; each addFormDataPart call below
            // adds one part.
            requestBodyBuilder.setType(MultipartBody.FORM);
            for (Map.Entry<String, String> stringEntry : requestParam.getStringParams().entrySet()
            ) {
                // In the multipart form, string values become plain form-data parts with no
                // filename or content type.
                requestBodyBuilder.addFormDataPart(stringEntry.getKey(), stringEntry.getValue());
            }
            for (Map.Entry<String, List<String>> stringEntry : requestParam.getStringLists().entrySet()
            ) {
                List<String> list = stringEntry.getValue();
                for (String value : list
                ) {
                    requestBodyBuilder.addFormDataPart(stringEntry.getKey(), value);
                }

            }
            for (Map.Entry<String, RequestParam.FileWrapper> stringEntry : requestParam.getFiles().entrySet()
            ) {
                RequestParam.FileWrapper fileWrapper = stringEntry.getValue();
                // Entries whose file is null are skipped without error.
                if (fileWrapper.getFile() != null) {
                    if (fileWrapper.getContentType() != null) {
                        // The part type is the wrapper's content type with its charset appended,
                        // or application/octet-stream when none is set; for example image/png with
                        // UTF-8 gives image/png;charset=UTF-8.
                        requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFileName(), RequestBody.create(MediaType.parse(fileWrapper.getContentType() + ";charset=" + fileWrapper.getCharset()), fileWrapper.getFile()));
                    } else
                        requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFileName(), RequestBody.create(MediaType.parse("application/octet-stream;charset=" + fileWrapper.getCharset()), fileWrapper.getFile()));
                }
            }
            // In-memory byte arrays follow the same rules as files: null data is skipped and the
            // type falls back to application/octet-stream with the charset.
            for (Map.Entry<String, RequestParam.FileData> stringEntry : requestParam.getFileDataMap().entrySet()
            ) {
                RequestParam.FileData fileWrapper = stringEntry.getValue();
                if (fileWrapper.getData() != null) {
                    if (fileWrapper.getContentType() != null) {
                        requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFileName(), RequestBody.create(MediaType.parse(fileWrapper.getContentType() + ";charset=" + fileWrapper.getCharset()), fileWrapper.getData()));
                    } else
                        requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFileName(), RequestBody.create(MediaType.parse("application/octet-stream;charset=" + fileWrapper.getCharset()), fileWrapper.getData()));
                }
            }
            for (Map.Entry<String, ContentBody> stringEntry : requestParam.getContentBodies().entrySet()
            ) {
                ContentBody fileWrapper = stringEntry.getValue();
                // Each content body is written fully into memory, with its length cast to int as
                // the initial size, or zero when the length is unknown.
                ByteArrayOutputStream stream = new ByteArrayOutputStream(Math.max(0, (int) fileWrapper.getContentLength()));
                // If one body fails to write, it is logged and the request fails with it, so the
                // error listener hears of it and nothing is sent without that part.
                try {
                    fileWrapper.writeTo(stream);
                    // The part is built from the bytes written into the stream, with the type
                    // parsed from the body's own MIME type and no charset added.
                    requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFilename(), RequestBody.create(MediaType.parse(fileWrapper.getMimeType()), stream.toByteArray()));
                } catch (Exception e) {
                    HttpLog.logInfo("MultipartPostRequest", e);
                    throw new RuntimeException(e);
                } finally {
                    try {
                        // Closing a ByteArrayOutputStream has no effect; any exception from it is
                        // only logged.
                        stream.close();
                    } catch (Exception e) {
                        HttpLog.logInfo("MultipartPostRequest", e);
                    }
                }
            }

            // Each key may carry several files, and each one is added as its own part under that
            // key, with the same null-skip and type rules as single files.
            for (Map.Entry<String, List<RequestParam.FileWrapper>> stringEntry : requestParam.getFileListMap().entrySet()) {
                MLog.logInfo("MultipartPostRequest", "add filearrayParams");
                for (RequestParam.FileWrapper fileWrapper : stringEntry.getValue()) {
                    if (fileWrapper.getFile() != null) {
                        if (fileWrapper.getContentType() != null) {
                            requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFileName(), RequestBody.create(MediaType.parse(fileWrapper.getContentType() + ";charset=" + fileWrapper.getCharset()), fileWrapper.getFile()));
                        } else
                            requestBodyBuilder.addFormDataPart(stringEntry.getKey(), fileWrapper.getFileName(), RequestBody.create(MediaType.parse("application/octet-stream;charset=" + fileWrapper.getCharset()), fileWrapper.getFile()));
                    }
                }
            }
            return requestBodyBuilder.build();
        }
    }
}
