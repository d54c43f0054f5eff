/*
 * Hands out builders whose Request objects are cached in a static map, so repeated calls for the
 * same url reuse one Request instance. The manager cache in WebSocketManger is keyed by Request.
 * The methods synchronize on the class.
 */
package com.valledor.networkface.core.socket;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public final class WebSocketFace {

    private static ConcurrentHashMap<String, Request> requestHashMap = new ConcurrentHashMap<>(16);

    public static synchronized WebSocketBuilder obtainWebSocketBuilder(@NotNull OkHttpClient httpClient, @NotNull String url) {
        return new WebSocketBuilder(httpClient, obtainRequest(url));
    }

    public static synchronized WebSocketBuilder obtainWebSocketBuilder(@NotNull OkHttpClient httpClient, @NotNull Request request) {
        if (!requestHashMap.containsValue(request)) {
            // The request is stored under its host, and only when this exact request is not
            // already a value in the map. obtainRequest looks up by the full url string instead.
            requestHashMap.put(request.url().host(), request);
        }
        return new WebSocketBuilder(httpClient, request);
    }

    @SuppressWarnings("ConstantConditions")
    private synchronized static Request obtainRequest(@NotNull String url) {
        Request request = requestHashMap.get(url);
        if (request == null) {
            request = new Request.Builder()
                    .url(url)
                    .header("Connection", "Keep-Alive")
                    .header("Accept-Encoding", "gzip")
                    .header("User-Agent", "okhttp/4.6.0")
                    .build();
            requestHashMap.put(url, request);
        }
        return request;
    }
}
