/*
 * Builds the Gson, OkHttpClient, Retrofit and RxCache objects that HttpRepositoryManager caches,
 * from the pieces of an HttpConfigInfo. Each builder method first applies fixed defaults and then
 * hands the builder to an optional user callback, so user settings run last and can override the
 * defaults. Apart from its lazily created singleton, the class keeps no state, so one instance
 * serves both the init path and per-config builds.
 */
package com.valledor.networkface.core;

import android.app.Application;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valledor.networkface.converter.JsonConverterFactory;
import com.valledor.networkface.interceptor.GlobalHttpHandler;
import com.valledor.securityface.bean.AesKey;

import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * <b>创建{@link Retrofit}...实用类</b>
 */
final class HttpServiceProvider {
    private static volatile HttpServiceProvider instance;
    /**
     * In seconds, used for both the connect and read timeouts before the OkHttp callback can
     * change them.
     */
    private static final int TIME_OUT = 10;

    static HttpServiceProvider getInstance() {
        if (instance == null) {
            synchronized (HttpServiceProvider.class) {
                if (instance == null) {
                    instance = new HttpServiceProvider();
                }
            }
        }
        return instance;
    }

    Gson createGson(Application application, @Nullable IHttpConfig.GsonConfiguration gsonConfiguration) {
        GsonBuilder builder = new GsonBuilder();
        if (gsonConfiguration != null) {
            gsonConfiguration.configGson(application, builder);
        }
        return builder.create();
    }

    OkHttpClient buildClient(Application application, @Nullable IHttpConfig.OkhttpConfiguration okhttpConfiguration, OkHttpClient.Builder builder,
                             Interceptor logInterceptor, @Nullable List<Interceptor> interceptors, @Nullable GlobalHttpHandler globalHttpHandler, ExecutorService executorService) {
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(logInterceptor);
        if (globalHttpHandler != null) {
            // The global handler is added as the first application interceptor, so the request it
            // returns is what the user interceptors added below receive.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                Request newRequest = globalHttpHandler.onHttpRequestBefore(chain, request);
                return chain.proceed(newRequest);
            });
        }
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // Calls are run on the configured executor through this dispatcher.
        builder.dispatcher(new Dispatcher(executorService));
        if (okhttpConfiguration != null) {
            okhttpConfiguration.configOkhttp(application, builder);
        }
        return builder.build();
    }


    Retrofit buildRetrofit(Application application, @Nullable IHttpConfig.RetrofitConfiguration retrofitConfiguration, Retrofit.Builder builder,
                           OkHttpClient okHttpClient, HttpUrl baseUrl, Gson gson, @Nullable AesKey aesKey) {
        // The JSON converter receives the AES key, which may be null. The RxJava2 adapter lets
        // service methods return the Observable and Single types that RetrofitServiceProxyHandler
        // defers.
        builder
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.create(gson,aesKey))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        if (retrofitConfiguration != null) {
            retrofitConfiguration.configRetrofit(application, builder);
        }
        return builder.build();
    }

    RxCache createRxCache(Application application, @Nullable IHttpConfig.CacheConfiguration cacheConfiguration, File cacheDirectory, Gson gson) {
        // The cache lives in an "RxCache" subfolder of the given directory; a cache directory "c"
        // gives "c/RxCache". A failed mkdirs aborts with IllegalStateException before any builder
        // is made.
        cacheDirectory = new File(cacheDirectory, "RxCache");
        if (!cacheDirectory.exists()) {
            boolean isSuccess = cacheDirectory.mkdirs();
            if (!isSuccess)
                throw new IllegalStateException("NetworkFace::Create RxCache child directory failure!");
        }
        RxCache.Builder builder = new RxCache.Builder();
        RxCache rxCache = null;
        if (cacheConfiguration != null) {
            // If the callback returns a built RxCache, it is used as is. A null return falls back
            // to persistence in the subfolder, with Gson serialization through GsonSpeaker.
            rxCache = cacheConfiguration.configCache(application, builder);
        }
        if (rxCache == null) {
            rxCache = builder
                    .persistence(cacheDirectory, new GsonSpeaker(gson));
        }
        return rxCache;
    }
}
