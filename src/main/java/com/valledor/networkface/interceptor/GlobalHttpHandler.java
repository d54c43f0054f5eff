/*
 * Defines two hooks that let a caller rewrite each outgoing request before it is sent and each
 * response after it arrives, given the interceptor chain; EMPTY is the no-op choice that passes
 * both through untouched.
 */
package com.valledor.networkface.interceptor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类描述:对http请求结果进行预处理
 */

public interface GlobalHttpHandler {

    /*返回内容的处理,比如请求失败或者token过期等等,
    可以提前对返回结构进行解析、处理后，返回新的response即可*/
    @NonNull
    Response onHttpResultResponse(@Nullable String bodyString, @NonNull Interceptor.Chain chain, @NonNull Response response);

    /*这里可以提前对request的一些信息做统一处理、比如加一些头或者参数等*/
    @NonNull
    Request onHttpRequestBefore(@NonNull Interceptor.Chain chain, @NonNull Request request);

    /**
     * 空实现,原样返回request和response,供不需要使用该功能的情况使用
     */
    GlobalHttpHandler EMPTY = new GlobalHttpHandler() {

        @NonNull
        @Override
        public Response onHttpResultResponse(@Nullable String bodyString, @NonNull Interceptor.Chain chain, @NonNull Response response) {
            // Hands back the same response it was given, so nothing downstream sees a change.
            return response;
        }

        @NonNull
        @Override
        public Request onHttpRequestBefore(@NonNull Interceptor.Chain chain, @NonNull Request request) {
            // Same pass-through for the outgoing request.
            return request;
        }
    };
}
