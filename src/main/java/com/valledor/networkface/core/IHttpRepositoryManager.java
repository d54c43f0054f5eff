package com.valledor.networkface.core;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valledor.networkface.base.BaseUrl;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;

/**
 * <b>基础的网络请求仓库管理接口</b>
 *
 */
interface IHttpRepositoryManager {
    //初始化
    void init(Application application, HttpConfigInfo httpConfigInfo);
    //retrofit Service
    @NonNull
    <T> T obtainRetrofitService(@NonNull Class<T> service, HttpUrl baseUrl);
    /**
     * Uses the API URL from the config given to init.
     */
    @NonNull
    <T> T obtainRetrofitService(@NonNull Class<T> service);
    @NonNull
    <T> T obtainRetrofitService(@NonNull Class<T> service, BaseUrl baseUrl);
    /**
     * Builds a separate client and Gson; the Retrofit is cached by URL, service and config.
     */
    @NonNull
    <T> T obtainRetrofitService(@NonNull Class<T> service, HttpConfigInfo httpConfigLatest);
    //获得一个RxCache的缓存服务 Service
    @NonNull
    <T> T obtainCacheService(@NonNull Class<T> cacheService);
    //清理所有缓存
    void clearAllCache();

    /**
     * 创建自定义的Api对象
     */
    interface ObtainServiceDelegate {
        /**
         * Return null to fall back to the built-in proxy service.
         */
        @Nullable
        <T> T createRetrofitService(Retrofit retrofit, Class<T> tClass);
    }
}
