/*
 * Holds one process-wide network setup and hands out cached Retrofit and RxCache service objects.
 * init stores the config's base URL, cache file and delegate, creates the three lookup maps, and
 * builds one shared Gson, OkHttpClient and RxCache through HttpServiceProvider. Every obtain
 * method calls checkInit, so init must run first. Retrofit instances are cached by URL plus
 * service name, and service objects by service name plus the Retrofit's hash, so a repeated
 * request for the same service returns the same object. Services come from the optional delegate,
 * or else from a dynamic proxy backed by RetrofitServiceProxyHandler.
 */
package com.valledor.networkface.core;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.valledor.networkface.base.BaseUrl;
import com.valledor.networkface.exception.InitException;
import com.valledor.networkface.interceptor.HttpLogInterceptor;
import com.valledor.securityface.bean.AesKey;

import io.rx_cache2.internal.RxCache;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <b>基础的网络请求仓库管理类</b>
 */
public class HttpRepositoryManager implements IHttpRepositoryManager {
    /**
     * Set at the very start of init; checkInit reads it to reject any use before setup.
     */
    private volatile boolean hasInit = false;//是否已经预先初始化
    private static volatile HttpRepositoryManager instance;

    /**
     * Double-checked locking: the volatile field plus the second null test inside the lock ensure
     * only one instance is created when several threads race here.
     */
    public static HttpRepositoryManager getInstance() {
        if (instance == null) {
            synchronized (HttpRepositoryManager.class) {
                if (instance == null) {
                    instance = new HttpRepositoryManager();
                }
            }
        }
        return instance;
    }
    //二、初始化
    private OkHttpClient mClient;
    private HttpUrl baseUrl;
    private File mTotalCacheFile;
    private Gson mGson;
    private Application application;
    private HttpConfigInfo mHttpConfigInfo;
    private ObtainServiceDelegate mObtainServiceDelegate;

    @Override
    public void init(Application application, HttpConfigInfo httpConfigInfo) {
        // Calling init again replaces all three maps with empty ones, so services and Retrofits
        // cached earlier are dropped and rebuilt on the next request.
        hasInit = true;
        this.mHttpConfigInfo = httpConfigInfo;
        this.application = application;

        baseUrl = httpConfigInfo.getApiUrl();
        mTotalCacheFile = httpConfigInfo.getCacheFile();
        mObtainServiceDelegate = httpConfigInfo.getObtainServiceDelegate();
        mRetrofitHashMap = new ConcurrentHashMap<>(16);
        mRetrofitServiceHashMap = new ConcurrentHashMap<>(16);
        mCacheServiceHashMap = new ConcurrentHashMap<>(16);

        // buildClient adds this as a network interceptor, so it sees requests after the global
        // handler and user interceptors have run.
        HttpLogInterceptor interceptor = new HttpLogInterceptor(httpConfigInfo.getPrintHttpLogLevel(),
                httpConfigInfo.getFormatPrinter());
        //内部配置Gson
        mGson = HttpServiceProvider.getInstance().createGson(application, httpConfigInfo.getGsonConfiguration());
        //内部配置OKhttp
        mClient = HttpServiceProvider.getInstance().buildClient(application, httpConfigInfo.getOkhttpConfiguration(),
                new OkHttpClient.Builder(), interceptor, httpConfigInfo.getInterceptors(), httpConfigInfo.getGlobalHttpHandler(),
                httpConfigInfo.getExecutorService());
        //内部配置RxCache
        mRxCache = HttpServiceProvider.getInstance().createRxCache(application, httpConfigInfo.getCacheConfiguration(),
                mTotalCacheFile, mGson);

    }
    //三、retrofit Service
    private ConcurrentHashMap<String, Retrofit> mRetrofitHashMap;
    private ConcurrentHashMap<String, Object> mRetrofitServiceHashMap;

    /**
     * Shared last step of the public obtain methods. The key is the canonical name plus the
     * Retrofit's hash code, so the same interface on two Retrofits yields two objects. The
     * delegate is asked first; if it is absent or returns null, a JDK proxy is built whose handler
     * creates the real Retrofit service lazily with the AES key.
     */
    private synchronized <T> T obtainRetrofitService(@NonNull Class<T> service, Retrofit retrofit,AesKey key) {
        T retrofitService = (T) mRetrofitServiceHashMap.get(service.getCanonicalName() + retrofit.hashCode());
        if (retrofitService == null) {
            if (mObtainServiceDelegate != null) {
                retrofitService = mObtainServiceDelegate.createRetrofitService(retrofit, service);
            }
            if (retrofitService == null) {
                retrofitService = (T)Proxy.newProxyInstance(service.getClassLoader(),
                        new Class<?>[]{service},
                        new RetrofitServiceProxyHandler(retrofit, service,key));// 动态构建
            }
            // Whichever object was chosen is cached, so the delegate is consulted once per key
            // while these maps live.
            mRetrofitServiceHashMap.put(service.getCanonicalName() + retrofit.hashCode(), retrofitService);
        }
        return retrofitService;
    }
    @NonNull
    @Override
    public synchronized <T> T obtainRetrofitService(@NonNull Class<T> service, HttpUrl baseUrl) {
        checkInit();
        // The key is the URL text plus the binary class name, e.g. "u/" with com.x.Api gives
        // "u/com.x.Api". Each service interface therefore gets its own Retrofit even on the same
        // URL, all sharing the init client and Gson.
        Retrofit retrofit = mRetrofitHashMap.get(baseUrl.url().toString() + service.getName());
        if (retrofit == null) {
            retrofit = HttpServiceProvider.getInstance().buildRetrofit(application, mHttpConfigInfo.getRetrofitConfiguration(),
                    new Retrofit.Builder(), mClient, baseUrl, mGson, mHttpConfigInfo.getAesKey());
            mRetrofitHashMap.put(baseUrl.url().toString() + service.getName(), retrofit);
        }
        return obtainRetrofitService(service, retrofit,mHttpConfigInfo.getAesKey());
    }
    @NonNull
    @Override
    public synchronized <T> T obtainRetrofitService(@NonNull Class<T> service) {
        // Uses the base URL captured from the config at init.
        return obtainRetrofitService(service, baseUrl);
    }
    @NonNull
    @Override
    public synchronized <T> T obtainRetrofitService(@NonNull Class<T> service, BaseUrl baseUrl) {
        // Converts through BaseUrl.url() and follows the HttpUrl path, including its Retrofit
        // cache.
        return obtainRetrofitService(service, baseUrl.url());
    }
    @NonNull
    @Override
    public synchronized <T> T obtainRetrofitService(@NonNull Class<T> service, HttpConfigInfo httpConfigLatest) {
        checkInit();
        // Keyed by the config too, so a new config for an API URL already used gets its own client,
        // Gson and AesKey.
        Retrofit retrofit = mRetrofitHashMap.get(httpConfigLatest.getApiUrl().url().toString() + service.getName() + httpConfigLatest.hashCode());
        if (retrofit == null) {
            // Unlike the init path, this builds a fresh log interceptor, Gson and client from
            // httpConfigLatest; only the Application is shared with init.
            HttpLogInterceptor interceptor = new HttpLogInterceptor(httpConfigLatest.getPrintHttpLogLevel(),
                    httpConfigLatest.getFormatPrinter());
            Gson newGson = HttpServiceProvider.getInstance().createGson(application, httpConfigLatest.getGsonConfiguration());
            OkHttpClient newClient = HttpServiceProvider.getInstance().buildClient(application, httpConfigLatest.getOkhttpConfiguration(),
                    new OkHttpClient.Builder(), interceptor, httpConfigLatest.getInterceptors(),
                    httpConfigLatest.getGlobalHttpHandler(), httpConfigLatest.getExecutorService());
            retrofit = HttpServiceProvider.getInstance().buildRetrofit(application, httpConfigLatest.getRetrofitConfiguration(),
                    new Retrofit.Builder(), newClient, httpConfigLatest.getApiUrl(), newGson,httpConfigLatest.getAesKey());
            mRetrofitHashMap.put(httpConfigLatest.getApiUrl().url().toString() + service.getName() + httpConfigLatest.hashCode(), retrofit);
        }
        return obtainRetrofitService(service, retrofit,httpConfigLatest.getAesKey());
    }

    //四、RxCache
    private ConcurrentHashMap<String, Object> mCacheServiceHashMap;
    private RxCache mRxCache;

    @NonNull
    @Override
    public synchronized <T> T obtainCacheService(@NonNull Class<T> cache) {
        checkInit();
        // Keyed by canonical name only, so each cache interface maps to one object for as long as
        // the maps live.
        T cacheService = (T) mCacheServiceHashMap.get(cache.getCanonicalName());
        if (cacheService == null) {
            // The RxCache built at init produces the implementation of the cache interface.
            cacheService = mRxCache.using(cache);
            mCacheServiceHashMap.put(cache.getCanonicalName(), cacheService);
        }
        return cacheService;
    }

    @Override
    public void clearAllCache() {
        checkInit();
        // Evicts what is on disk, from earlier runs too, even before any cache service is obtained.
        if (mCacheServiceHashMap == null) return;
        //清理所有缓存
        mRxCache.evictAll().subscribe();
    }

    /**
     * Throws InitException before any map or client is touched.
     */
    private void checkInit() {
        if (!hasInit)
            throw new InitException("NetWorkFace Core::Init::Invoke init(context) first!");
    }

    /**
     * Returns the client built at init, or null before init; clients built for per-call configs
     * are not exposed here.
     */
    public OkHttpClient getClient() {
        return mClient;
    }

    public File getTotalCacheFile() {
        return mTotalCacheFile;
    }
}
