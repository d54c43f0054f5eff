package com.valledor.networkface.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;

import io.rx_cache2.internal.RxCache;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <b>网络初始化配置接口类</b>
 */
public interface IHttpConfig {
    /**
     * 使用 {@link HttpConfigInfo.Builder} 为 {@link HttpConfigInfo} 配置参数
     */
    void applyHttpConfig(@NonNull Context context, @NonNull HttpConfigInfo.Builder builder);

    /**
     * 通过 {@link Retrofit.Builder} 配置
     */
    interface RetrofitConfiguration {
        /**
         * Runs after the base URL, client, JSON converter and RxJava2 adapter are set, so anything
         * added here comes after them.
         */
        void configRetrofit(@NonNull Context context, @NonNull Retrofit.Builder builder);
    }

    /**
     * 通过 {@link OkHttpClient.Builder} 配置
     */
    interface OkhttpConfiguration {
        /**
         * Runs last during client setup and may override the default timeouts, interceptors and
         * dispatcher.
         */
        void configOkhttp(@NonNull Context context, @NonNull OkHttpClient.Builder builder);
    }

    /**
     * 通过 {@link RxCache.Builder} 缓存配置，返回 null 时使用默认缓存
     */
    interface CacheConfiguration {
        RxCache configCache(@NonNull Context context, @NonNull RxCache.Builder builder);
    }

    /**
     * 通过 {@link GsonBuilder} 配置
     */
    interface GsonConfiguration {
        void configGson(@NonNull Context context, @NonNull GsonBuilder builder);
    }
}
