/*
 * Implements the IM SDK's HTTP service on top of TTNet and its Retrofit wrapper. init starts TTNet
 * through InitTTNetHelper and registers a global interceptor that adds the environment service's
 * headers to each request. It also stores the logger that enqueue and getHttpStream use later, so
 * init has to run before either of them. enqueue posts a request body on a ThreadPlus worker,
 * allows one retry and reports through the HttpCallback. getHttpStream makes a blocking stream
 * request and returns the response body stream, or null.
 */
package com.bytedance.im.ttnet;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.im.core.service.IMAccessor;
import com.bytedance.im.core.service.env.IMEnvService;
import com.bytedance.im.core.service.log.IMLogService;
import com.bytedance.im.core.service.net.IMNetService;
import com.bytedance.im.core.service.net.http.HttpCallback;
import com.bytedance.im.core.service.net.http.HttpRequest;
import com.bytedance.im.core.service.net.http.HttpResponse;
import com.bytedance.im.core.service.net.http.HttpStreamRequest;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ttnet version of http service
 */
public class BIMNetService extends IMNetService {
    private String TAG = "imsdk[BIMNetService]";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in init; enqueue and getHttpStream dereference it, so calling them before init
     * fails.
     */
    private IMLogService logger;

    /**
     * Login, logout, config and unInit keep no state here; all TTNet setup happens once in init.
     */
    @Override
    public void onLogin(final Application application, final long uid) {

    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onConfigReady(String configStr) {
    }

    @Override
    public void unInit(Application context) {

    }

    @Override
    public void init(Application application, final  IMAccessor imAccessor) {
        // TTNet is initialized before the interceptor is registered; the helper logs and swallows
        // initialization errors, so registration still happens.
        InitTTNetHelper.initTtnet(application.getApplicationContext(), application, imAccessor);
        RetrofitUtils.addInterceptor(new Interceptor() {
            @Override
            public SsResponse intercept(Chain chain) throws Exception {
                Log.i(TAG, "init intercept ()" + chain.request().getUrl());
                // The request's existing headers are copied first so that setting the list on the
                // builder keeps them; the environment headers are appended after them.
                List<Header> header = chain.request().getHeaders();
                List<Header> headers = new ArrayList<>();
                if (header != null && !header.isEmpty()) {
                    headers.addAll(header);
                }
                Request.Builder newBuilder = chain.request().newBuilder();
                //1.拿到Builder
                IMEnvService env = imAccessor.getEnvService();
                // Entries from the env header map are added as they are, so a key already present
                // on the request ends up twice rather than being replaced. If the env service or
                // its map is missing, the headers stay unchanged.
                if (env != null && env.getHeaderMap() != null) {
                    Iterator iterator = env.getHeaderMap().entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Log.i(TAG, "header add [" + (String) entry.getKey() + "," + (String) entry.getValue() + "]");
                        headers.add(new Header((String) entry.getKey(), (String) entry.getValue()));
                    }
                }
                newBuilder.headers(headers);
                //2.重写设置headers 到Builder里面
                return chain.proceed(newBuilder.build());
            }
        });
        logger = imAccessor.getLogService();
        logger.log(IMLogService.level_info, TAG, "BIMNetService success!");
    }

    /**
     * Maps a Retrofit response to the SDK HttpResponse: status and reason are always copied, but
     * the body bytes are carried over only when the body is a TypedByteArray.
     */
    private HttpResponse convert(Response response){
        try {
            if (response.getBody() instanceof TypedByteArray){
                TypedByteArray typedByteArray = (TypedByteArray) response.getBody();
                return new HttpResponse.Builder().code(response.getStatus()).msg(response.getReason()).data(typedByteArray.getBytes()).build();
            } else {
                return new HttpResponse.Builder().code(response.getStatus()).msg(response.getReason()).build();
            }
        }catch (Exception e){
            // If reading the body throws, the response is still returned with status and reason,
            // just without data.
            return new HttpResponse.Builder().code(response.getStatus()).msg(response.getReason()).build();
        }

    }


    @Override
    public void enqueue(final HttpRequest request, final HttpCallback callback) {
        // A null request is rejected synchronously with code -1000 before any worker thread is
        // used.
        if (request == null) {
            callback.onFailure(new IllegalArgumentException("request cannot be null"), "", "", -1000);
            return;
        }
        // Everything below runs on a ThreadPlus worker, so the callback is invoked off the
        // caller's thread.
        ThreadPlus.submitRunnable(() -> {
            // At most two attempts: the first failure is retried and the second is reported.
            // Success, an HTTP error status or an unparseable URL ends the loop through return.
            for (int i = 0; i < 2; i++) {
                // Body and query map are rebuilt on each attempt, so the retry starts from an
                // empty query map.
                TypedByteArray entity = new TypedByteArray(request.getMediaType(), request.getData());
                LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
                try {
                    // parseUrl splits the URL into host (first) and path (second) and puts the
                    // query parameters into queryMap.
                    Pair<String, String> hostAndPath = UrlUtils.parseUrl(request.getUrl(), queryMap);
                    logger.log(IMLogService.level_info, TAG, "enqueueRequestUrl:" + request.getUrl() + request.getPath());
                    // When the URL cannot be split into host and path, the task ends without a
                    // request and without calling the callback.
                    if (hostAndPath == null) {
                        return;
                    }
                    long _startTime = System.currentTimeMillis();
                    // The service is created per call against the parsed host, and postBody
                    // followed by execute blocks this worker until the reply arrives.
                    IMHttpApi imHttpApi = RetrofitUtils.createSsService(hostAndPath.first, IMHttpApi.class);
                    SsResponse<TypedInput> ssResponse = imHttpApi.postBody(hostAndPath.second, entity, queryMap).execute();
                    Response response = ssResponse.raw();
                    logger.log(IMLogService.level_info, TAG, "_startTime=" + _startTime + "_duration=" + (System.currentTimeMillis() - _startTime) +
                            "_enqueueResponseUrl=" + request.getUrl() + request.getPath());
                    if (response != null) {
                        HttpRequestInfo httpRequestInfo = (HttpRequestInfo) response.getExtraInfo();
                        if (httpRequestInfo != null) {
                            logger.log(IMLogService.level_info, TAG + "_checkToken", "_startTime=" + _startTime +
                                    "_duration=" + (System.currentTimeMillis() - _startTime) + "_RequestLog=" + httpRequestInfo.requestLog);
                        }
                    }
                    // An unsuccessful status is not retried: it goes straight to onFailure with
                    // the HTTP status as the code.
                    if (response.isSuccessful()) {
                        HttpResponse httpResponse = convert(response);
                        if (callback != null) {
                            callback.onResponse(httpResponse, "", "", response.getStatus());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(new RuntimeException("网络错误"), "", "", response.getStatus());
                            return;
                        }
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // For an IOException, the first attempt waits 500 ms and loops again; on the
                    // second attempt the failure is reported with code -1000. Example: two
                    // timeouts in a row give one retry after 500 ms, then onFailure with -1000.
                    if (i == 0) {
                        logger.log(IMLogService.level_info, TAG, "enqueue request retry url:" + request.getUrl() + request.getPath());
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(new RuntimeException("网络错误"), "", "", -1000);
                        }
                    }
                    logger.log(IMLogService.level_info, TAG, "enqueue() " + Log.getStackTraceString(e));
                } catch (Exception e) {
                    // Other exceptions are retried at once, without the 500 ms pause, and only the
                    // second one reaches the callback, wrapped in a RuntimeException.
                    e.printStackTrace();
                    logger.log(IMLogService.level_info, TAG, "enqueue() " + Log.getStackTraceString(e));
                    // After the second attempt the failure is reported, as for an IOException.
                    if (i == 1 && callback != null) {
                        callback.onFailure(new RuntimeException(e), "", "", -1000);
                    }
                }
            }
        });
    }

    @Override
    public InputStream getHttpStream(HttpStreamRequest request) {
        // Runs synchronously on the caller's thread. Returns the body's InputStream on success; a
        // failed status, a null body or any exception gives null, so callers must check for null.
        String baseUrl = request.getUrl();
        String path = request.getPath();
        Map<String, String> paramsMap = request.getQueryMap();
        logger.log(IMLogService.level_info, TAG, "baseUrl: $baseUrl path:" + path + " map" + paramsMap);
        try {
            IMHttpApi imHttpApi = RetrofitUtils.createSsService(baseUrl, IMHttpApi.class);
            SsResponse<TypedInput> ssResponse = imHttpApi.getStream(path, paramsMap).execute();
            if (ssResponse.isSuccessful()) {
                TypedInput typedInput = ssResponse.body();
                if (typedInput != null) {
                    return typedInput.in();
                } else {
                    logger.log(IMLogService.level_info, TAG, "typedInput: $typedInput");
                    return null;
                }
            } else {
                logger.log(IMLogService.level_info, TAG, "ssResponse: failed code:" + ssResponse.code());
                return null;
            }
        } catch (Exception e) {
            logger.log(IMLogService.level_info, TAG, "getHttpStream() " + Log.getStackTraceString(e));
            return null;
        }
    }
}
