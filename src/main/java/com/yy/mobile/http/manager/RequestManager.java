/*
 * Acts as the single process-wide entry point for HTTP work. Each public method turns a url, an
 * optional RequestParam, headers and listeners into a concrete request object (query, post,
 * multipart, byte upload, download or cache maintenance) and hands it to an IHttpNet for
 * asynchronous sending. Query and JSON-post urls get the caller's parameters first, then the
 * global parameters from paramAppender, which is read fresh on each call. The Single-returning
 * variants build nothing until subscription, bridge the listener callbacks into the emitter,
 * mostly cancel by url on dispose, and run a ResponseParser in a map step that is timed against
 * slowParseThreshold unless the step is moved to the computation scheduler. Downloads with unzip
 * or resume options go to a separate DownloadManagerApi. init creates the disk cache and
 * configures httpNet; before it runs, requests receive a null cache.
 */
package com.yy.mobile.http.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.flowconsume.FlowConSumeMgr;
import com.yy.mobile.http.BaseNetData;
import com.yy.mobile.http.BaseNetDataList;
import com.yy.mobile.http.BaseRequest;
import com.yy.mobile.http.ByteUploadRequest;
import com.yy.mobile.http.Cache;
import com.yy.mobile.http.CacheCleanRequest;
import com.yy.mobile.http.CacheShrinkRequest;
import com.yy.mobile.http.DiskCache;
import com.yy.mobile.http.DownLoadParams;
import com.yy.mobile.http.DownloadManagerApi;
import com.yy.mobile.http.DownloadPlugin;
import com.yy.mobile.http.DownloadRequest;
import com.yy.mobile.http.DownloadStatisticHandler;
import com.yy.mobile.http.MultipartPostRequest;
import com.yy.mobile.http.PostRequest;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestIntercepter;
import com.yy.mobile.http.RequestParam;
import com.yy.mobile.http.RequestParamEncode;
import com.yy.mobile.http.RequestStartListener;
import com.yy.mobile.http.ResParseWarnCallback;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.ResponseParser;
import com.yy.mobile.http.StringPostRequest;
import com.yy.mobile.http.StringQueryRequest;
import com.yy.mobile.http.UnzipResponseErrorListener;
import com.yy.mobile.http.UnzipResponseListener;
import com.yy.mobile.http.config.IHttpNetConfig;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.http.traceid.ITraceIdGenerator;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RequestManager {

    private static final String TAG = "RequestManager";

    /**
     * Lazily created by the synchronized getInstance, so concurrent first calls still yield one
     * instance.
     */
    private static RequestManager instance;

    /**
     * Supplies a RequestParam that is appended to most outgoing urls after the caller's own
     * parameters; null means nothing extra is appended. It is public and read on each request
     * build, so replacing it affects only requests built afterwards.
     */
    public GlobalRequestParameterAppender paramAppender;

    /**
     * Set by init and cleared by resetInitialized; within this class it is only reported through
     * isInitialized and is not checked before sending.
     */
    private boolean initialized = false;

    /**
     * Transport on which every non-download request, the startDownload requests and the cache
     * maintenance requests are queued; it is configured by init.
     */
    private IHttpNet httpNet = new HttpNetImp();

    /**
     * Never reassigned in this class, so it is always true; it is used as the cacheable flag
     * wherever a caller does not choose one.
     */
    private boolean defaultFlag = true;

    /**
     * Static, so one threshold in milliseconds applies to every timed parse step; a parse is
     * reported only when it takes strictly longer than this.
     */
    public static long slowParseThreshold = 100L;

    /**
     * Incremented on each startDownloadTask call and reduced modulo 1000 to form the download id.
     */
    private int requestIdCounter = 0;

    /**
     * Receives the DownLoadParams built by startDownloadTask and the cancel(String) calls; it is
     * separate from httpNet, which carries the DownloadRequest objects of startDownload.
     */
    private DownloadManagerApi downloadManager = new DownloadManager();

    /**
     * Disk cache shared by every query request and by the clean and shrink requests; it is created
     * by the first init and kept across later init calls.
     */
    public Cache cache;

    /**
     * Optional listener for slow parses; null makes notifyParseWarn do nothing, while the trace
     * log at the call sites is written either way.
     */
    private ResParseWarnCallback parseWarnCallback;

    /**
     * Stored and returned only; no other method of this class reads it while building requests.
     */
    private ITraceIdGenerator traceIdGenerator;

    private RequestManager() {

    }

    /**
     * Synchronized on the class, so the null check and the assignment cannot interleave between
     * threads.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears only the flag; the cache and the httpNet configuration from the earlier init stay in
     * place.
     */
    public synchronized void resetInitialized() {
        initialized = false;
    }

    /**
     * The cache is created before httpNet.init and before the flag is set, so the cache already
     * exists when isInitialized turns true. A second call skips cache creation because of the null
     * check, but it configures httpNet again with the new config.
     */
    public synchronized void init(IHttpNetConfig config) {
        if (cache == null) {
            // 5 MB disk cache
            cache = new DiskCache(DiskCache.getDest(config.getContext(), config.getCacheDir()), 5242880L, 0.2F);
            // Prepares the newly created cache before it is stored for use by requests built after
            // init.
            cache.initialize();
        }
        httpNet.init(config);
        initialized = true;
        // Runs after the flag is set; its failures are logged and never undo the initialization.
        ensureDownloadDir();
    }

    /**
     * Creates the default download directory and an empty .nomedia file in it, which tells the
     * Android media scanner to skip the folder. If the file already exists, createNewFile returns
     * false and the result is ignored. Any Throwable is logged and swallowed, so init never fails
     * here.
     */
    private void ensureDownloadDir() {
        try {
            BasicFileUtils.makeDirs(DownLoadParams.PATH.DOWNLOAD_PLUGIN_PATH);
            new File(DownLoadParams.PATH.DOWNLOAD_PLUGIN_PATH + "/.nomedia").createNewFile();
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
    }

    /**
     * Values below 50 are ignored and the previous threshold is kept. Passing 30 leaves the
     * default 100, and passing 200 sets 200. The field is static, so the change applies to all
     * timed parses.
     */
    public void setSlowParseThreshold(long threshold) {
        if (threshold >= 50L) {
            slowParseThreshold = threshold;
        }
    }

    public void setParamAppender(GlobalRequestParameterAppender paramAppender) {
        this.paramAppender = paramAppender;
    }

    /**
     * Passes the handler straight to DownloadPlugin as a static setting; this instance keeps no
     * reference to it.
     */
    public void setDownloadStatisticHandler(DownloadStatisticHandler handler) {
        DownloadPlugin.setStatisticHandler(handler);
    }

    /**
     * No longer has any effect.
     */
    @Deprecated
    public void setLegacyMode(boolean legacy) {
    }

    public void setTraceIdGenerator(ITraceIdGenerator traceIdGenerator) {
        this.traceIdGenerator = traceIdGenerator;
    }

    public ITraceIdGenerator getTraceIdGenerator() {
        return traceIdGenerator;
    }

    public void setParseWarnCallback(ResParseWarnCallback callback) {
        this.parseWarnCallback = callback;
    }

    /**
     * Reads the field into a local once, so a concurrent setParseWarnCallback(null) between the
     * check and the call cannot cause a NullPointerException.
     */
    public void notifyParseWarn(long cost, String requestUrl) {
        ResParseWarnCallback callback = parseWarnCallback;
        if (callback != null) {
            callback.onParseWarning(cost, requestUrl);
        }
    }

    /**
     * Queued on httpNet like a network request, so the listeners are called asynchronously; it
     * works on the cache created by init.
     */
    public void cleanCache(final ResponseListener<Object> response, final ResponseErrorListener error) {
        CacheCleanRequest request = new CacheCleanRequest(cache, response, error);
        httpNet.asyncSend(request);
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Same path as cleanCache but with a CacheShrinkRequest; the shrink rules live in that request
     * and in the cache.
     */
    public void shrinkCache(final ResponseListener<Object> response, final ResponseErrorListener error) {
        CacheShrinkRequest request = new CacheShrinkRequest(cache, response, error);
        httpNet.asyncSend(request);
    }

    /**
     * Used by the Single-based methods. A request that is already delivered keeps its cacheable
     * flag. Any other request is forced to defaultFlag, which overrides whatever was set on it
     * before this call.
     */
    public void executeRequest(Request request) {
        if (!request.isDelivered()) {
            request.setCacheable(defaultFlag);
        }
        httpNet.asyncSend(request);
    }

    /**
     * Null interceptors are dropped here instead of being passed to httpNet.
     */
    public void addInterceptor(RequestIntercepter interceptor) {
        if (interceptor != null) {
            httpNet.addInterceptor(interceptor);
        }
    }

    /**
     * Appends the query string of the param to the url, using "?" or "&" as needed.
     */
    public static String appendParam(String url, RequestParam param) {
        // A null param or an empty query leaves url unchanged. The check looks for any '?', so
        // "/api/list" with query "a=1" becomes "/api/list?a=1", and that result with query "b=2"
        // becomes "/api/list?a=1&b=2". url must be non-null whenever the query is non-empty, since
        // indexOf is called on it.
        if (param != null) {
            String query = param.getUrlParams();
            if (query != null && query.length() > 0) {
                if (url.indexOf("?") == -1) {
                    return url + "?" + query;
                }
                url = url + "&" + query;
            }
        }
        return url;
    }

    /**
     * Applies appendParam from left to right, so the caller's param comes before the global one.
     * Null entries pass through appendParam unchanged, and a null or empty array returns url as
     * given.
     */
    public static String appendAllParams(String url, RequestParam... params) {
        if (params != null && params.length > 0) {
            for (RequestParam param : params) {
                url = appendParam(url, param);
            }
        }
        return url;
    }

    /**
     * Nothing is sent until subscription. subscribe builds the full url, wraps the listeners so
     * the first response or error settles the Single, copies the param's cache controller if it
     * has one, and sends through executeRequest. Disposing cancels by the url as passed in, not
     * the one with parameters appended. The parse runs in map on the thread that delivered the
     * response and is timed; a parse over slowParseThreshold is traced and reported through
     * notifyParseWarn.
     */
    @Deprecated
    public <T, R> Single<R> queryParsed(final String url, final RequestParam param, final Map<String, String> header, final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                // Read at subscribe time, so each subscription picks up the current global
                // appender, and each resubscription sends a new request.
                final String appendParams = appendAllParams(url, param, paramAppender == null ? null : paramAppender.getParam());
                BaseRequest stringRequest = new StringQueryRequest(
                        cache,
                        appendParams,
                        header,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                // The cast to T is erased at run time, so a response of the wrong
                                // type fails later inside parse, not here.
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                // param may be null here, so the check guards both the param and its controller.
                if (param != null && param.getCacheController() != null) {
                    stringRequest.setCacheController(param.getCacheController());
                }
                executeRequest(stringRequest);
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                // Wall-clock timing covers only the parse, not the network time. With the default
                // threshold of 100, a parse taking 150 ms is logged and reported, while one taking
                // exactly 100 ms is not, since the test is strictly greater.
                long beginTime = System.currentTimeMillis();
                R r = responseParser.parse(t);
                long cost = System.currentTimeMillis() - beginTime;
                if (cost > slowParseThreshold) {
                    MLog.logTraceFormat(TAG, "request parsetime url= %s", url);
                    notifyParseWarn(cost, url);
                }
                return r;
            }
        });
    }

    /**
     * Same as queryParsed with no extra headers.
     */
    @Deprecated
    public <T, R> Single<R> queryParsedSimple(final String url, final RequestParam param, final ResponseParser<T, R> responseParser) {
        return queryParsed(url, param, null, responseParser);
    }

    /**
     * Goes through queryStringCached with isCache false and defaultFlag as the flag, ending in
     * queryStringFull.
     */
    public void queryString(final String url, final RequestParam param, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        queryStringCached(url, param, false, responseListener, errorListener, defaultFlag);
    }

    /**
     * Sends a multipart post through queryStringWithListeners and postMultipartCore, with no
     * progress listener and defaultFlag as the cacheable flag.
     */
    public void queryStringDefault(String url, RequestParam param, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        queryStringWithListeners(url, param, responseListener, errorListener, null, defaultFlag);
    }

    /**
     * Like queryString, but the caller's flag becomes the request's cacheable flag.
     */
    public void queryStringWithFlag(String url, RequestParam param, ResponseListener<String> responseListener, ResponseErrorListener errorListener, boolean markReturnType) {
        queryStringCached(url, param, false, responseListener, errorListener, markReturnType);
    }

    /**
     * Multipart post with progress reporting; the progress listener reaches MultipartPostRequest
     * through postMultipartCore.
     */
    public void queryStringWithProgress(String url, RequestParam param, ResponseListener<String> responseListener, ResponseErrorListener errorListener, ProgressListener progressListener) {
        queryStringWithListeners(url, param, responseListener, errorListener, progressListener, defaultFlag);
    }

    /**
     * Passes reportServerError on as postMultipartCore's markReturnType, which becomes the
     * request's cacheable flag, and sends no extra headers.
     */
    public void queryStringWithListeners(@NonNull String url,
                                         @NonNull RequestParam param,
                                         @NonNull ResponseListener<String> responseListener,
                                         @NonNull ResponseErrorListener errorListener,
                                         ProgressListener progressListener,
                                         boolean reportServerError) {
        postMultipartCore(url, param, null, responseListener, errorListener, progressListener, reportServerError);
    }

    /**
     * Same path as queryStringWithListeners with no progress listener; the flag becomes the
     * cacheable flag.
     */
    public void queryStringNoDefault(String url, RequestParam param, ResponseListener<String> responseListener, ResponseErrorListener errorListener, boolean markReturnType) {
        queryStringWithListeners(url, param, responseListener, errorListener, null, markReturnType);
    }

    /**
     * Fills in defaultFlag as the flag.
     */
    public void queryStringCached(final String url, final RequestParam param, boolean isCache, ResponseListener<String> responseListener, final ResponseErrorListener errorListener) {
        queryStringCached(url, param, isCache, responseListener, errorListener, defaultFlag);
    }

    /**
     * Hands isCache to queryStringFull's cacheable parameter and passes markReturnType through
     * unchanged, with no headers; queryStringFull sets the request's cacheable flag from
     * markReturnType.
     */
    public void queryStringCached(@NonNull String url, @NonNull RequestParam param, boolean isCache, @NonNull ResponseListener<String> responseListener, @NonNull ResponseErrorListener errorListener, boolean markReturnType) {
        queryStringFull(url, param, isCache, null, responseListener, errorListener, markReturnType);
    }

    /**
     * Query with headers. The cacheable argument is fixed to false, and markReturnType decides the
     * request's cacheable flag.
     */
    public void queryWithMap(@NonNull String url,
                             @NonNull RequestParam param,
                             Map<String, String> header,
                             @NonNull ResponseListener<String> responseListener,
                             @NonNull ResponseErrorListener errorListener,
                             boolean markReturnType) {
        queryStringFull(url, param, false, header, responseListener, errorListener, markReturnType);
    }

    /**
     * Builds and sends the request the same way as queryParsed, including the cancel on dispose.
     * observeOn then moves the response to the computation scheduler before map, so parse runs
     * there instead of on the delivering thread. This variant does not time the parse or call
     * notifyParseWarn.
     */
    public <T, R> Single<R> queryParsedScheduled(final String url, final RequestParam param, final Map<String, String> header, final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                final String appendParams = appendAllParams(url, param, paramAppender == null ? null : paramAppender.getParam());
                BaseRequest stringRequest = new StringQueryRequest(
                        cache,
                        appendParams,
                        header,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                if (param != null && param.getCacheController() != null) {
                    stringRequest.setCacheController(param.getCacheController());
                }
                executeRequest(stringRequest);
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).observeOn(Schedulers.computation()).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                return responseParser.parse(t);
            }
        });
    }

    /**
     * If url or either listener is null, the call returns without sending and without calling any
     * listener. Otherwise the url gets the caller's parameters and then the global ones, and the
     * final url is reported to FlowConSumeMgr. A StringQueryRequest on the shared cache is then
     * sent directly through httpNet, bypassing executeRequest, so markReturnType stays the
     * cacheable flag.
     */
    public void queryStringFull(@NonNull String url,
                                @NonNull RequestParam param,
                                boolean cacheable,
                                Map<String, String> header,
                                @NonNull ResponseListener<String> responseListener,
                                @NonNull ResponseErrorListener errorListener,
                                boolean markReturnType) {
        if (url != null && responseListener != null && errorListener != null) {
            final String appendParams = appendAllParams(url, param, paramAppender == null ? null : paramAppender.getParam());
            FlowConSumeMgr.Companion.getInstance().onHttpRequest(appendParams);
            StringQueryRequest stringRequest = new StringQueryRequest(
                    cache,
                    appendParams,
                    header,
                    responseListener,
                    errorListener);
            stringRequest.setCacheable(markReturnType);
            httpNet.asyncSend(stringRequest);
        }
    }

    /**
     * Post with a caller-chosen content type; defaultFlag becomes the cacheable flag.
     */
    public void postStringWithType(@NonNull String url,
                                   @NonNull String body,
                                   String type,
                                   RequestParam param,
                                   @NonNull ResponseListener<String> responseListener,
                                   @NonNull ResponseErrorListener errorListener) {
        postStringAsync(url, body, type, param, responseListener, errorListener, defaultFlag);
    }

    /**
     * Sends body as application/json, with defaultFlag as the cacheable flag.
     */
    public void postJsonDefault(@NonNull String url,
                                String body,
                                @NonNull RequestParam param,
                                @NonNull ResponseListener<String> responseListener,
                                @NonNull ResponseErrorListener errorListener) {
        postStringAsync(url, body, "application/json", param, responseListener, errorListener, defaultFlag);
    }

    /**
     * Same as postJsonDefault, with the caller's flag as the cacheable flag.
     */
    public void postJsonWithFlag(@NonNull String url,
                                 String body,
                                 @NonNull RequestParam param,
                                 @NonNull ResponseListener<String> responseListener,
                                 @NonNull ResponseErrorListener errorListener,
                                 boolean markReturnType) {
        postStringAsync(url, body, "application/json", param, responseListener, errorListener, markReturnType);
    }


    /**
     * Form of postStringWithMap without headers.
     */
    public void postStringAsync(@NonNull String url,
                                String body,
                                String type,
                                @NonNull RequestParam param,
                                @NonNull ResponseListener<String> responseListener,
                                @NonNull ResponseErrorListener errorListener,
                                boolean markReturnType) {
        postStringWithMap(url, body, type, param, null, responseListener, errorListener, markReturnType);
    }

    /**
     * The url is sent as given: neither param nor the global appender is added to it here, and
     * param is passed to StringPostRequest instead. A null url, param or listener drops the
     * request without any callback. This path does not report the url to FlowConSumeMgr and sends
     * through httpNet directly, so markReturnType stays the cacheable flag.
     */
    public void postStringWithMap(@NonNull String url,
                                  String body,
                                  String type,
                                  @NonNull RequestParam param,
                                  Map<String, String> header,
                                  @NonNull ResponseListener<String> responseListener,
                                  @NonNull ResponseErrorListener errorListener,
                                  boolean markReturnType) {
        if (url != null && param != null && responseListener != null && errorListener != null) {
            StringPostRequest stringRequest = new StringPostRequest(
                    url,
                    param,
                    responseListener,
                    errorListener);
            stringRequest.setCacheable(markReturnType);
            stringRequest.setContentType(type);
            stringRequest.setHeaders(header);
            stringRequest.setBody(body);
            httpNet.asyncSend(stringRequest);
        }
    }

    /**
     * Deferred PostRequest with optional headers. Unlike queryParsed, the url is not extended with
     * param or the global appender, and no cache controller is copied. Response and error settle
     * the Single, disposing cancels by url, and the parse is timed on the delivering thread as in
     * queryParsed.
     */
    @Deprecated
    public <T, R> Single<R> postParsed(final String url, final RequestParam param, final Map<String, String> header, final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                BaseRequest request = new PostRequest(
                        url,
                        param,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                request.setHeaders(header);
                executeRequest(request);
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                long beginTime = System.currentTimeMillis();
                R r = responseParser.parse(t);
                long cost = System.currentTimeMillis() - beginTime;
                if (cost > slowParseThreshold) {
                    MLog.logTraceFormat(TAG, "request parsetime url= %s", url);
                    notifyParseWarn(cost, url);
                }
                return r;
            }
        });
    }

    /**
     * postParsed with the parse moved to the computation scheduler and no timing or slow-parse
     * report.
     */
    public <T, R> Single<R> postParsedScheduled(final String url, final RequestParam param, final Map<String, String> header, final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                BaseRequest request = new PostRequest(
                        url,
                        param,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                request.setHeaders(header);
                executeRequest(request);
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).observeOn(Schedulers.computation()).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                return responseParser.parse(t);
            }
        });
    }

    /**
     * postParsed without headers.
     */
    @Deprecated
    public <T, R> Single<R> postParsedSimple(String url, RequestParam param, ResponseParser<T, R> responseParser) {
        return postParsed(url, param, null, responseParser);
    }

    /**
     * Validation happens inside subscribe: an empty url or a null param settles the Single with
     * IllegalArgumentException instead of sending. Otherwise the url gets only the caller's param,
     * not the global appender. The param's byte body becomes the upload body when it holds data.
     * Unlike the other Single methods, no cancel is attached to disposal. The parse is timed as in
     * queryParsed.
     */
    public <R> Single<R> postByteData(final String url, final RequestParam param,
                                      final ResponseParser<ByteUploadRequest.BytesWrapper, R> responseParser) {
        return Single.create(new SingleOnSubscribe<ByteUploadRequest.BytesWrapper>() {
            @Override
            public void subscribe(final SingleEmitter<ByteUploadRequest.BytesWrapper> emitter) {
                if (!FP.empty(url) && param != null) {
                    ByteUploadRequest request = new ByteUploadRequest(
                            appendParam(url, param),
                            param,
                            new ResponseListener<Object>() {
                                @Override
                                public void onResponse(Object response) {
                                    emitter.onSuccess((ByteUploadRequest.BytesWrapper) response);
                                }
                            },
                            new ResponseErrorListener() {
                                @Override
                                public void onError(RequestError error) {
                                    emitter.onError(error);
                                }
                            });
                    RequestParam.ByteData byteData = param.getBody();
                    if (byteData != null && byteData.getData() != null) {
                        request.setBody(byteData.getData());
                    }
                    executeRequest(request);
                    // The return keeps the valid case from reaching the error below.
                    return;
                }
                emitter.onError(new IllegalArgumentException("postByteData invalid url or param"));
            }
        }).map(new Function<ByteUploadRequest.BytesWrapper, R>() {
            @Override
            public R apply(ByteUploadRequest.BytesWrapper wrapper) {
                long beginTime = System.currentTimeMillis();
                R r = responseParser.parse(wrapper);
                long cost = System.currentTimeMillis() - beginTime;
                if (cost > slowParseThreshold) {
                    MLog.logTraceFormat(TAG, "request parsetime url= %s", url);
                    notifyParseWarn(cost, url);
                }
                return r;
            }
        });
    }

    /**
     * The body is the encoded string from paramEncode, sent as application/json. extra supplies
     * url parameters ahead of the global ones and is also passed to StringPostRequest.
     * subscribeOn(io) runs the request building in subscribe on an io thread, and
     * observeOn(computation) moves the parse to a computation thread. The parse is not timed here.
     */
    public <T, R> Single<R> postEncoded(final String url, final RequestParamEncode paramEncode,
                                        final RequestParam extra, final Map<String, String> header,
                                        final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                final String appendParams = appendAllParams(url, extra,
                        paramAppender == null ? null : paramAppender.getParam());
                StringPostRequest stringRequest = new StringPostRequest(
                        appendParams,
                        extra,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                // paramEncode is dereferenced here inside subscribe, so a null one reaches the
                // subscriber as an error through Single.create rather than being thrown to the
                // caller.
                stringRequest.setBody(paramEncode.getEncodedParams());
                stringRequest.setHeaders(header);
                stringRequest.setContentType("application/json");
                executeRequest(stringRequest);
            }
        }).subscribeOn(Schedulers.io()).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).observeOn(Schedulers.computation()).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                return responseParser.parse(t);
            }
        });
    }

    /**
     * Sends a MultipartPostRequest without headers or progress, straight through httpNet, and
     * without reporting to FlowConSumeMgr. A null argument drops the request without a callback.
     */
    public void postMultipart(@NonNull String url,
                              @NonNull RequestParam param,
                              @NonNull ResponseListener<String> responseListener,
                              @NonNull ResponseErrorListener errorListener,
                              boolean markReturnType) {
        if (url != null && param != null && responseListener != null && errorListener != null) {
            MultipartPostRequest multipartRequest = new MultipartPostRequest(
                    url,
                    param,
                    responseListener,
                    errorListener);
            httpNet.asyncSend(multipartRequest);
        }
    }

    /**
     * Common end point of the queryString multipart family. The raw url, without param appended,
     * is reported to FlowConSumeMgr, and param goes to MultipartPostRequest together with the
     * optional progress listener and headers. markReturnType is set as the cacheable flag and,
     * because httpNet is called directly, executeRequest never overrides it. A null url, param or
     * listener drops the request without a callback.
     */
    public void postMultipartCore(@NonNull String url,
                                  @NonNull RequestParam param,
                                  Map<String, String> header,
                                  @NonNull ResponseListener<String> responseListener,
                                  @NonNull ResponseErrorListener errorListener,
                                  ProgressListener progressListener,
                                  boolean markReturnType) {
        if (url != null && param != null && responseListener != null && errorListener != null) {
            FlowConSumeMgr.Companion.getInstance().onHttpRequest(url);
            MultipartPostRequest multipartRequest = new MultipartPostRequest(
                    url,
                    param,
                    responseListener,
                    errorListener,
                    progressListener);
            multipartRequest.setCacheable(markReturnType);
            multipartRequest.setHeaders(header);
            httpNet.asyncSend(multipartRequest);
        }
    }

    /**
     * Downloads into the default plugin directory with unzip and resume on and the two later flags
     * off, passing both the plain listeners and the unzip listeners.
     */
    public void downloadUnzip(String url,
                              final ResponseListener<String> responseListener,
                              final ResponseErrorListener errorListener,
                              final ProgressListener progressListener,
                              final UnzipResponseListener unzipResponseListener,
                              final UnzipResponseErrorListener unzipResponseErrorListener) {
        downloadTaskUnzip(url, DownLoadParams.PATH.DOWNLOAD_PLUGIN_PATH, true, true, false, false, responseListener,
                errorListener, progressListener, unzipResponseListener, unzipResponseErrorListener);
    }

    /**
     * Same as downloadUnzip with only the unzip listeners; the plain response, error and progress
     * listeners are null.
     */
    public void downloadUnzipDefault(String url,
                                     final UnzipResponseListener unzipResponseListener,
                                     final UnzipResponseErrorListener unzipResponseErrorListener) {
        downloadTaskUnzip(url, DownLoadParams.PATH.DOWNLOAD_PLUGIN_PATH, true, true, false, false, null,
                null, null, unzipResponseListener, unzipResponseErrorListener);
    }

    /**
     * Goes to startDownload without headers or a start listener; isMarkReport becomes
     * startDownload's claimDir argument.
     */
    public void downloadAsync(@NonNull String url,
                              @NonNull String filePath,
                              @NonNull ResponseListener<String> responseListener,
                              @NonNull ResponseErrorListener errorListener,
                              @NonNull ProgressListener progressListener,
                              boolean isMarkReport,
                              boolean markReturnType) {
        startDownload(url, filePath, null, responseListener, null, errorListener, progressListener, isMarkReport, markReturnType);
    }

    /**
     * Hand-off by position: the caller's markReturnType fills downloadAsync's isMarkReport slot,
     * which becomes claimDir, and defaultFlag fills its markReturnType slot, which becomes the
     * cacheable flag.
     */
    public void downloadWithFlag(String url, String filePath,
                                 final ResponseListener<String> responseListener,
                                 final ResponseErrorListener errorListener,
                                 final ProgressListener progressListener,
                                 boolean markReturnType) {
        downloadAsync(url, filePath, responseListener, errorListener, progressListener, markReturnType, defaultFlag);
    }

    /**
     * Calls downloadWithFlag with false, so claimDir is false and the cacheable flag is
     * defaultFlag.
     */
    public void downloadWithProgress(String url, String filePath,
                                     final ResponseListener<String> responseListener,
                                     final ResponseErrorListener errorListener,
                                     final ProgressListener progressListener) {
        downloadWithFlag(url, filePath, responseListener, errorListener, progressListener, false);
    }

    /**
     * startDownload with extra headers and no start listener.
     */
    public void downloadWithMap(@NonNull String url,
                                @NonNull String filePath,
                                Map<String, String> header,
                                @NonNull final ResponseListener<String> responseListener,
                                @NonNull final ResponseErrorListener errorListener,
                                @NonNull final ProgressListener progressListener,
                                boolean claimDir,
                                boolean markReturnType) {
        startDownload(url, filePath, header, responseListener, null, errorListener, progressListener, claimDir, markReturnType);
    }

    /**
     * startDownload with a start listener, which may be null, and no headers.
     */
    public void downloadWithStartListener(@NonNull String url,
                                          @NonNull String filePath,
                                          @NonNull final ResponseListener<String> responseListener,
                                          @Nullable final RequestStartListener startListener,
                                          @NonNull final ResponseErrorListener errorListener,
                                          @NonNull final ProgressListener progressListener,
                                          boolean claimDir,
                                          boolean markReturnType) {
        startDownload(url, filePath, null, responseListener, startListener, errorListener, progressListener, claimDir, markReturnType);
    }

    /**
     * Sends a DownloadRequest through httpNet rather than through the DownloadManagerApi used by
     * startDownloadTask. cancel(String) calls downloadManager, while these requests sit with
     * httpNet. url, path and the three required listeners must all be non-null, or nothing is sent
     * and no listener is called. The url is reported to FlowConSumeMgr first; headers and the
     * start listener may be null.
     */
    public void startDownload(@NonNull String url,
                              @NonNull String path,
                              Map<String, String> header,
                              @NonNull final ResponseListener<String> responseListener,
                              @Nullable final RequestStartListener startListener,
                              @NonNull final ResponseErrorListener errorListener,
                              @NonNull final ProgressListener progressListener,
                              boolean claimDir,
                              boolean markReturnType) {
        if (url != null && path != null && responseListener != null && errorListener != null && progressListener != null) {
            FlowConSumeMgr.Companion.getInstance().onHttpRequest(url);
            DownloadRequest downloadRequest = new DownloadRequest(url, path, responseListener, errorListener, progressListener, claimDir);
            downloadRequest.setCacheable(markReturnType);
            downloadRequest.setHeaders(header);
            downloadRequest.setStartListener(startListener);
            httpNet.asyncSend(downloadRequest);
        }
    }

    /**
     * Deprecated route through queryBaseData without headers.
     */
    @Deprecated
    public <T> Single<BaseNetData<T>> getBaseDataParsed(String url, RequestParam param, final Class<T> dataClass) {
        return queryBaseData(url, param, null, dataClass);
    }

    /**
     * Passes event as the JSON body through getBaseData, with no param.
     */
    public <T> Single<BaseNetData<T>> getBaseDataNoParam(String url, String event, final Class<T> dataClass) {
        return getBaseData(url, event, null, dataClass);
    }

    /**
     * Posts through postBaseData without headers.
     */
    public <T> Single<BaseNetData<T>> getBaseDataWithParam(String url, RequestParam param, final Class<T> dataClass) {
        return postBaseData(url, param, null, dataClass);
    }

    /**
     * Routes to getBaseDataMapped, which posts event as a JSON body.
     */
    public <T> Single<BaseNetData<T>> getBaseData(String url, String event, RequestParam param, final Class<T> dataClass) {
        return getBaseDataMapped(url, event, param, null, dataClass);
    }

    /**
     * In the parse step, a null or empty string yields a BaseNetData with CODE_EMPTY_STR and the
     * message "empty string", without calling Gson. Otherwise TypeToken.getParameterized builds
     * the type BaseNetData<dataClass>, so Gson deserializes the data field as dataClass rather
     * than as a generic map. Malformed JSON makes Gson throw inside map, which errors the Single.
     */
    @Deprecated
    public <T> Single<BaseNetData<T>> queryBaseData(String url, RequestParam param, Map<String, String> header, final Class<T> dataClass) {
        return queryParsed(url, param, header, new ResponseParser<String, BaseNetData<T>>() {
            @Override
            public BaseNetData<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetData<T> baseNetData = new BaseNetData<>();
                    baseNetData.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetData.setMessage("empty string");
                    return baseNetData;
                }
                Type objectType = TypeToken.getParameterized(BaseNetData.class, dataClass).getType();
                return new Gson().fromJson(response, objectType);
            }
        });
    }

    /**
     * Same parsing as queryBaseData, run over postParsed, so the url is not extended with
     * parameters.
     */
    @Deprecated
    public <T> Single<BaseNetData<T>> postBaseData(String url, RequestParam param, Map<String, String> header, final Class<T> dataClass) {
        return postParsed(url, param, header, new ResponseParser<String, BaseNetData<T>>() {
            @Override
            public BaseNetData<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetData<T> baseNetData = new BaseNetData<>();
                    baseNetData.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetData.setMessage("empty string");
                    return baseNetData;
                }
                Type objectType = TypeToken.getParameterized(BaseNetData.class, dataClass).getType();
                return new Gson().fromJson(response, objectType);
            }
        });
    }

    /**
     * Same parsing as postBaseData, but it runs on the computation scheduler and is not timed.
     */
    public <T> Single<BaseNetData<T>> postBaseDataScheduled(String url,
                                                            RequestParam param,
                                                            Map<String, String> header,
                                                            final Class<T> dataClass) {
        return postParsedScheduled(url, param, header, new ResponseParser<String, BaseNetData<T>>() {
            @Override
            public BaseNetData<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetData<T> baseNetData = new BaseNetData<>();
                    baseNetData.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetData.setMessage("empty string");
                    return baseNetData;
                }
                Type objectType = TypeToken.getParameterized(BaseNetData.class, dataClass).getType();
                return new Gson().fromJson(response, objectType);
            }
        });
    }

    /**
     * Same parsing as queryBaseData, on the computation scheduler and untimed.
     */
    public <T> Single<BaseNetData<T>> queryBaseDataScheduled(String url,
                                                             RequestParam param,
                                                             Map<String, String> header,
                                                             final Class<T> dataClass) {
        return queryParsedScheduled(url, param, header, new ResponseParser<String, BaseNetData<T>>() {
            @Override
            public BaseNetData<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetData<T> baseNetData = new BaseNetData<>();
                    baseNetData.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetData.setMessage("empty string");
                    return baseNetData;
                }
                Type objectType = TypeToken.getParameterized(BaseNetData.class, dataClass).getType();
                return new Gson().fromJson(response, objectType);
            }
        });
    }

    /**
     * Posts event as an application/json body through postJsonParsed, then parses the text into
     * BaseNetData<dataClass> as queryBaseData does; empty text gives CODE_EMPTY_STR.
     */
    public <T> Single<BaseNetData<T>> getBaseDataMapped(String url,
                                                        String event,
                                                        RequestParam param,
                                                        Map<String, String> header,
                                                        final Class<T> dataClass) {
        return postJsonParsed(url, event, param, header, new ResponseParser<String, BaseNetData<T>>() {
            @Override
            public BaseNetData<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetData<T> baseNetData = new BaseNetData<>();
                    baseNetData.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetData.setMessage("empty string");
                    return baseNetData;
                }
                Type objectType = TypeToken.getParameterized(BaseNetData.class, dataClass).getType();
                return new Gson().fromJson(response, objectType);
            }
        });
    }

    /**
     * Deprecated route through queryBaseDataList without headers.
     */
    @Deprecated
    public <T> Single<BaseNetDataList<T>> getBaseDataListParsed(String url, RequestParam param, final Class<T> dataClass) {
        return queryBaseDataList(url, param, null, dataClass);
    }

    /**
     * Posts through postBaseDataList without headers.
     */
    public <T> Single<BaseNetDataList<T>> getBaseDataList(String url, RequestParam param, final Class<T> dataClass) {
        return postBaseDataList(url, param, null, dataClass);
    }

    /**
     * Null or empty text gives a BaseNetDataList with CODE_EMPTY_STR. Anything else goes to
     * parseListResponse, which catches its own exceptions and reports failures through the code
     * instead.
     */
    @Deprecated
    public <T> Single<BaseNetDataList<T>> queryBaseDataList(String url, RequestParam param, Map<String, String> header, final Class<T> dataClass) {
        return queryParsed(url, param, header, new ResponseParser<String, BaseNetDataList<T>>() {
            @Override
            public BaseNetDataList<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetDataList<T> baseNetDataList = new BaseNetDataList<>();
                    baseNetDataList.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetDataList.setMessage("empty string");
                    return baseNetDataList;
                }
                return parseListResponse(response, dataClass);
            }
        });
    }

    /**
     * queryBaseDataList's parsing on the computation scheduler, untimed.
     */
    public <T> Single<BaseNetDataList<T>> queryBaseDataListScheduled(String url,
                                                                     RequestParam param,
                                                                     Map<String, String> header,
                                                                     final Class<T> dataClass) {
        return queryParsedScheduled(url, param, header, new ResponseParser<String, BaseNetDataList<T>>() {
            @Override
            public BaseNetDataList<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetDataList<T> baseNetDataList = new BaseNetDataList<>();
                    baseNetDataList.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetDataList.setMessage("empty string");
                    return baseNetDataList;
                }
                return parseListResponse(response, dataClass);
            }
        });
    }

    /**
     * List parsing over postParsed, with the same empty-text and error handling as
     * queryBaseDataList.
     */
    @Deprecated
    public <T> Single<BaseNetDataList<T>> postBaseDataList(String url, RequestParam param, Map<String, String> header, final Class<T> dataClass) {
        return postParsed(url, param, header, new ResponseParser<String, BaseNetDataList<T>>() {
            @Override
            public BaseNetDataList<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetDataList<T> baseNetDataList = new BaseNetDataList<>();
                    baseNetDataList.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetDataList.setMessage("empty string");
                    return baseNetDataList;
                }
                return parseListResponse(response, dataClass);
            }
        });
    }

    /**
     * postBaseDataList's parsing on the computation scheduler, untimed.
     */
    public <T> Single<BaseNetDataList<T>> postBaseDataListScheduled(String url,
                                                                    RequestParam param,
                                                                    Map<String, String> header,
                                                                    final Class<T> dataClass) {
        return postParsedScheduled(url, param, header, new ResponseParser<String, BaseNetDataList<T>>() {
            @Override
            public BaseNetDataList<T> parse(String response) {
                if (TextUtils.isEmpty(response)) {
                    BaseNetDataList<T> baseNetDataList = new BaseNetDataList<>();
                    baseNetDataList.setCode(BaseNetData.CODE_EMPTY_STR);
                    baseNetDataList.setMessage("empty string");
                    return baseNetDataList;
                }
                return parseListResponse(response, dataClass);
            }
        });
    }

    /**
     * postJsonParsed without headers.
     */
    public <T, R> Single<R> postJsonParsedWith(String url, String body, RequestParam param, ResponseParser<T, R> responseParser) {
        return postJsonParsed(url, body, param, null, responseParser);
    }

    /**
     * postJsonParsed with neither param nor headers; the url still gets the global appender's
     * parameters.
     */
    public <T, R> Single<R> postJsonBody(String url, String body, ResponseParser<T, R> responseParser) {
        return postJsonParsed(url, body, null, null, responseParser);
    }

    /**
     * Serializes body to a JSON string with the util JsonParser, not Gson's JsonParser imported
     * above, then posts it with neither param nor headers.
     */
    public <T, R> Single<R> postJsonObject(String url, Object body, ResponseParser<T, R> responseParser) {
        return postJsonParsed(url, com.yy.mobile.util.json.JsonParser.toJson(body), null, null, responseParser);
    }

    /**
     * Deferred JSON post. The url gets param and then the global appender's parameters, body may
     * be null, and param is also handed to StringPostRequest. Response and error settle the
     * Single, disposing cancels by the original url, and the parse is timed on the delivering
     * thread as in queryParsed.
     */
    @Deprecated
    public <T, R> Single<R> postJsonParsed(final String url, final String body, final RequestParam param,
                                           final Map<String, String> header, final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                final String appendParams = appendAllParams(url, param, paramAppender == null ? null : paramAppender.getParam());
                StringPostRequest stringRequest = new StringPostRequest(
                        appendParams,
                        param,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                stringRequest.setBody(body);
                stringRequest.setHeaders(header);
                stringRequest.setContentType("application/json");
                executeRequest(stringRequest);
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                long beginTime = System.currentTimeMillis();
                R r = responseParser.parse(t);
                long cost = System.currentTimeMillis() - beginTime;
                if (cost > slowParseThreshold) {
                    MLog.logTraceFormat(TAG, "request parsetime url= %s", url);
                    notifyParseWarn(cost, url);
                }
                return r;
            }
        });
    }

    /**
     * postJsonParsed with the parse moved to the computation scheduler and no timing. The emitter
     * parameter is not declared final, which compiles because it is effectively final for the
     * inner listeners.
     */
    public <T, R> Single<R> postJsonScheduled(String url,
                                              String body,
                                              RequestParam param,
                                              Map<String, String> header,
                                              final ResponseParser<T, R> responseParser) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) {
                final String appendParams = appendAllParams(url, param, paramAppender == null ? null : paramAppender.getParam());
                StringPostRequest request = new StringPostRequest(
                        appendParams,
                        param,
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onSuccess((T) response);
                            }
                        },
                        new ResponseErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                emitter.onError(error);
                            }
                        });
                request.setBody(body);
                request.setHeaders(header);
                request.setContentType("application/json");
                executeRequest(request);
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                cancelByTag(url);
            }
        }).observeOn(Schedulers.computation()).map(new Function<T, R>() {
            @Override
            public R apply(T t) {
                return responseParser.parse(t);
            }
        });
    }

    /**
     * Copies every argument into a fresh DownLoadParams and hands it to downloadManager; httpNet
     * is not involved. The id is the counter after increment, modulo 1000: the 999th call gets
     * 999, the 1000th gets 0 and the 1001st gets 1, so ids repeat after 1000 tasks. Once the int
     * counter overflows, the remainder turns negative.
     */
    public void startDownloadTask(@NonNull String downloadUrl,
                                  @NonNull String downloadFilePath,
                                  @Nullable String downloadFileName,
                                  @NonNull boolean isNeedUnzip,
                                  @NonNull boolean isUseContinueDownload,
                                  @NonNull boolean isRunOnUI,
                                  @NonNull boolean isNoMedia,
                                  @Nullable ResponseListener<String> responseListener,
                                  @Nullable RequestStartListener startListener,
                                  @Nullable ResponseErrorListener errorListener,
                                  @Nullable ProgressListener progressListener,
                                  @Nullable UnzipResponseListener unzipResponseListener,
                                  @Nullable UnzipResponseErrorListener unzipResponseErrorListener,
                                  @Nullable boolean isForceCheckFile) {
        DownLoadParams downLoadParams = new DownLoadParams();
        downLoadParams.id = (++requestIdCounter) % 1000;
        downLoadParams.downloadUrl = downloadUrl;
        downLoadParams.downloadFilePath = downloadFilePath;
        downLoadParams.downloadFileName = downloadFileName;
        downLoadParams.isNeedUnzip = isNeedUnzip;
        downLoadParams.isUseContinueDownload = isUseContinueDownload;
        downLoadParams.isRunOnUI = isRunOnUI;
        downLoadParams.isNoMedia = isNoMedia;
        downLoadParams.responseListener = responseListener;
        downLoadParams.startListener = startListener;
        downLoadParams.responseErrorListener = errorListener;
        downLoadParams.progressListener = progressListener;
        downLoadParams.unzipResponseListener = unzipResponseListener;
        downLoadParams.unzipResponseErrorListener = unzipResponseErrorListener;
        downLoadParams.isForceCheckFile = isForceCheckFile;

        downloadManager.download(downLoadParams);
    }

    /**
     * Plain download to filePath under filename, with no unzip, resume on, the two other flags off
     * and no unzip listeners; downloadTask forces file checking on.
     */
    public void downloadSimple(String url, String filePath, String filename,
                               final ResponseListener<String> responseListener,
                               final ResponseErrorListener errorListener,
                               final ProgressListener progressListener) {
        downloadTask(url, filePath, filename, false, true, false, false,
                responseListener, errorListener, progressListener, null, null);
    }

    /**
     * Downloads to the default plugin directory with no unzip, resume on, no file name and no
     * unzip listeners.
     */
    public void downloadToPath(String url,
                               final ResponseListener<String> responseListener,
                               final ResponseErrorListener errorListener,
                               final ProgressListener progressListener) {
        downloadTaskUnzip(url, DownLoadParams.PATH.DOWNLOAD_PLUGIN_PATH, false, true, false, false, responseListener,
                errorListener, progressListener, null, null);
    }

    /**
     * Fills startDownloadTask's start listener with null and forces isForceCheckFile to true.
     * errorReport and markReturnType land in its isRunOnUI and isNoMedia slots by position.
     */
    public void downloadTask(@NonNull String url,
                             @NonNull String filePath,
                             @Nullable String filename,
                             @NonNull boolean isUnzip,
                             @NonNull boolean useContinuously,
                             @NonNull boolean errorReport,
                             @NonNull boolean markReturnType,
                             @Nullable ResponseListener<String> responseListener,
                             @Nullable ResponseErrorListener errorListener,
                             @Nullable ProgressListener progressListener,
                             @Nullable UnzipResponseListener unzipResponseListener,
                             @Nullable UnzipResponseErrorListener unzipResponseErrorListener) {
        startDownloadTask(url, filePath, filename, isUnzip, useContinuously, errorReport, markReturnType,
                responseListener, null, errorListener, progressListener, unzipResponseListener, unzipResponseErrorListener, true);
    }

    /**
     * Downloads without unzip but with resume, a start listener and forced file checking; the two
     * other flags are false.
     */
    public void downloadWithStart(@NonNull String url,
                                  @NonNull String filePath,
                                  @Nullable String filename,
                                  @Nullable ResponseListener<String> responseListener,
                                  @NonNull RequestStartListener startListener,
                                  @Nullable ResponseErrorListener errorListener,
                                  @Nullable ProgressListener progressListener) {
        startDownloadTask(url, filePath, filename, false, true, false, false,
                responseListener, startListener, errorListener, progressListener, null, null, true);
    }

    /**
     * Same as downloadTask, but the caller chooses isForceCheckFile.
     */
    public void downloadTaskWithRetry(@NonNull String url,
                                      @NonNull String filePath,
                                      @Nullable String filename,
                                      @NonNull boolean isUnzip,
                                      @NonNull boolean useContinuously,
                                      @NonNull boolean errorReport,
                                      @NonNull boolean markReturnType,
                                      @Nullable ResponseListener<String> responseListener,
                                      @Nullable ResponseErrorListener errorListener,
                                      @Nullable ProgressListener progressListener,
                                      @Nullable UnzipResponseListener unzipResponseListener,
                                      @Nullable UnzipResponseErrorListener unzipResponseErrorListener,
                                      @Nullable boolean isForceCheckFile) {
        startDownloadTask(url, filePath, filename, isUnzip, useContinuously, errorReport, markReturnType,
                responseListener, null, errorListener, progressListener, unzipResponseListener, unzipResponseErrorListener, isForceCheckFile);
    }

    /**
     * downloadTask with no file name.
     */
    public void downloadTaskUnzip(@NonNull String url,
                                  @NonNull String filePath,
                                  @NonNull boolean isUnzip,
                                  @NonNull boolean useContinuously,
                                  @NonNull boolean errorReport,
                                  @NonNull boolean markReturnType,
                                  @Nullable ResponseListener<String> responseListener,
                                  @Nullable ResponseErrorListener errorListener,
                                  @Nullable ProgressListener progressListener,
                                  @Nullable UnzipResponseListener unzipResponseListener,
                                  @Nullable UnzipResponseErrorListener unzipResponseErrorListener) {
        downloadTask(url, filePath, null, isUnzip, useContinuously, errorReport, markReturnType,
                responseListener, errorListener, progressListener, unzipResponseListener, unzipResponseErrorListener);
    }

    /**
     * Unzips into filePath with resume on and only the unzip listeners.
     */
    public void downloadUnzipTo(String url,
                                String filePath,
                                final UnzipResponseListener unzipResponseListener,
                                final UnzipResponseErrorListener unzipResponseErrorListener) {
        downloadTaskUnzip(url, filePath, true, true, false, false, null,
                null, null, unzipResponseListener, unzipResponseErrorListener);
    }

    /**
     * Passes the url to downloadManager only; requests sent through httpNet, including those from
     * startDownload, are cancelled with cancelByTag instead.
     */
    public void cancel(@NonNull String downloadUrl) {
        downloadManager.cancel(downloadUrl);
    }

    /**
     * Most Single methods call this with their original url when they are disposed.
     */
    public void cancelByTag(Object tag) {
        httpNet.cancelByTag(tag);
    }

    /**
     * Always true, as defaultFlag is never reassigned.
     */
    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    /**
     * Parses a response of the form {"code", "message", "data": [...]}; on failure the result carries code -14.
     */
    private <T> BaseNetDataList<T> parseListResponse(String res, Class<T> dataClass) {
        // The result is built up front so a failure can still return it, with the error code and
        // message set in catch. A missing code, message or data field, a non-object root or a
        // non-array data field throws and lands in catch, leaving data unset. An empty data array
        // leaves data null rather than an empty list: {"code":0,"message":"ok","data":[]} gives
        // code 0, message ok and data null.
        BaseNetDataList<T> baseNetDataList = new BaseNetDataList<>();
        JsonParser parser = new JsonParser();
        try {
            JsonElement jsonElement = parser.parse(res);
            int code = jsonElement.getAsJsonObject().get("code").getAsInt();
            String msg = jsonElement.getAsJsonObject().get("message").getAsString();

            List<T> resultList = null;
            JsonArray jsonArray = jsonElement.getAsJsonObject().get("data").getAsJsonArray();
            if (jsonArray.size() > 0) {
                // Delegates element conversion to the util JsonParser with dataClass; any
                // exception it throws also ends in catch.
                resultList = com.yy.mobile.util.json.JsonParser.parseList(jsonArray, dataClass);
            }
            // Set only after the list parse succeeds, so a failure part way through never leaves
            // the server's code next to missing data.
            baseNetDataList.setCode(code);
            baseNetDataList.setMessage(msg);
            baseNetDataList.setData(resultList);

        } catch (Exception e) {
            MLog.logExceptionError(TAG, e);
            baseNetDataList.setCode(BaseNetData.CODE_PARSE_ERROR);
            baseNetDataList.setMessage("parse data error");
        }
        return baseNetDataList;
    }

    /**
     * getParam is called on every request build, so an implementation may return a different param
     * each time; returning null adds nothing to the url.
     */
    public interface GlobalRequestParameterAppender {
        RequestParam getParam();
    }

}
