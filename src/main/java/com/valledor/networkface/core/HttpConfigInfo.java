/*
 * Holds the network layer's settings. A nested Builder collects values through chained setters,
 * and build() copies every one of them into a new instance through the private constructor. Most
 * getters return the stored value as is, possibly null. Five getters fill in a default on first
 * call and keep it: base URL, log level, format printer, executor and cache directory. The public
 * no-arg constructor always throws, so the Builder is the only way to get an instance. The AES key
 * field is final and its getter is package-private and restricted to the library.
 */
package com.valledor.networkface.core;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.valledor.networkface.base.BaseUrl;
import com.valledor.networkface.exception.BaseUrlNullException;
import com.valledor.networkface.exception.handler.CommonExceptionHandler;
import com.valledor.networkface.exception.handler.ExceptionHandlerFactory;
import com.valledor.networkface.imageloader.BaseImageLoaderStrategy;
import com.valledor.networkface.interceptor.GlobalHttpHandler;
import com.valledor.networkface.interceptor.HttpLogInterceptor;
import com.valledor.networkface.launcher.NetworkFace;
import com.valledor.networkface.log.DefaultFormatPrinter;
import com.valledor.networkface.log.IFormatPrinter;
import com.valledor.securityface.bean.AesKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.internal.Util;

public class HttpConfigInfo {
    /**
     * Fallback base URL, used by getApiUrl when none was set.
     */
    private static final String DEFAULT_BASE_URL = "https://api.vendor.example/";

    /**
     * Needed only by getCacheFile, which throws while this is null.
     */
    private Context mContext;
    private HttpUrl mApiUrl;
    @Nullable
    private GlobalHttpHandler mHandler;
    @Nullable
    private List<Interceptor> mInterceptors;
    @Nullable
    private IHttpConfig.RetrofitConfiguration mRetrofitConfiguration;
    @Nullable
    private IHttpConfig.OkhttpConfiguration mOkhttpConfiguration;
    @Nullable
    private IHttpConfig.GsonConfiguration mGsonConfiguration;
    private IHttpConfig.CacheConfiguration mCacheConfiguration;
    private HttpLogInterceptor.Level mPrintHttpLogLevel;
    private IFormatPrinter mFormatPrinter;
    private ExecutorService mExecutorService;
    @Nullable
    private IHttpRepositoryManager.ObtainServiceDelegate mObtainServiceDelegate;
    private CommonExceptionHandler mCommonExceptionHandler;
    private File mCacheFile;
    @Nullable
    private BaseImageLoaderStrategy mLoaderStrategy;
    /**
     * Stays null unless Builder.cipher was called, and unlike the other fields it has no lazy
     * default.
     */
    @Nullable
    private final AesKey mAesKey;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Public but unusable: it throws unconditionally, and build() reaches the private constructor
     * instead.
     */
    public HttpConfigInfo() {
        // 不允许直接实例化,请使用 Builder
        throw new RuntimeException("NetworkFace::HttpConfigInfo cannot initialize!");
    }

    /**
     * Copies each builder field once. The interceptor list is the same object the builder holds,
     * so a later addInterceptor on that builder also changes this instance's list.
     */
    private HttpConfigInfo(Builder builder) {
        mContext = builder.context;
        mApiUrl = builder.apiUrl;
        mHandler = builder.handler;
        mInterceptors = builder.interceptors;
        mRetrofitConfiguration = builder.retrofitConfiguration;
        mOkhttpConfiguration = builder.okhttpConfiguration;
        mGsonConfiguration = builder.gsonConfiguration;
        mCacheConfiguration = builder.cacheConfiguration;
        mPrintHttpLogLevel = builder.printHttpLogLevel;
        mFormatPrinter = builder.formatPrinter;
        mExecutorService = builder.executorService;
        mObtainServiceDelegate = builder.obtainServiceDelegate;
        mCommonExceptionHandler = builder.commonExceptionHandler;
        mCacheFile = builder.cacheFile;
        mLoaderStrategy = builder.loaderStrategy;
        mAesKey = builder.aesKey;
    }

    /**
     * Falls back to the default URL and caches it. HttpUrl.parse returns null for an unparsable
     * string, so a malformed value passed to baseUrl(String) also ends up replaced by the default
     * here.
     */
    public HttpUrl getApiUrl() {
        if (mApiUrl == null) {
            mApiUrl = HttpUrl.parse(DEFAULT_BASE_URL);
        }
        return mApiUrl;
    }

    @Nullable
    public GlobalHttpHandler getGlobalHttpHandler() {
        return mHandler;
    }

    @Nullable
    public List<Interceptor> getInterceptors() {
        return mInterceptors;
    }

    @Nullable
    public IHttpConfig.RetrofitConfiguration getRetrofitConfiguration() {
        return mRetrofitConfiguration;
    }

    @Nullable
    public IHttpConfig.OkhttpConfiguration getOkhttpConfiguration() {
        return mOkhttpConfiguration;
    }

    @Nullable
    public IHttpConfig.GsonConfiguration getGsonConfiguration() {
        return mGsonConfiguration;
    }

    /**
     * Defaults to Level.NONE when unset, and stores that value for later calls.
     */
    public HttpLogInterceptor.Level getPrintHttpLogLevel() {
        if (mPrintHttpLogLevel == null) {
            mPrintHttpLogLevel = HttpLogInterceptor.Level.NONE;
        }
        return mPrintHttpLogLevel;
    }

    public IFormatPrinter getFormatPrinter() {
        if (mFormatPrinter == null) {
            mFormatPrinter = new DefaultFormatPrinter();
        }
        return mFormatPrinter;
    }

    /**
     * Default pool has no core threads, an unbounded maximum and a 60-second idle timeout. The
     * SynchronousQueue hands each task straight to a thread, so any submission that finds no idle
     * thread starts a new one. Threads are non-daemon and named with the given prefix.
     */
    public ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<>(),
                    Util.threadFactory("NetworkFace::Executor", false));
        }
        return mExecutorService;
    }

    @Nullable
    public IHttpRepositoryManager.ObtainServiceDelegate getObtainServiceDelegate() {
        return mObtainServiceDelegate;
    }

    /**
     * With no handler configured, a new factory is created from null on every call rather than
     * cached; otherwise the handler supplies its own factory.
     */
    public ExceptionHandlerFactory getNetworkExceptionHandler() {
        if (mCommonExceptionHandler == null) {
            return ExceptionHandlerFactory.createFactory(null);
        } else {
            return mCommonExceptionHandler.getHandlerFactory();
        }
    }

    @Nullable
    public IHttpConfig.CacheConfiguration getCacheConfiguration() {
        return mCacheConfiguration;
    }

    /**
     * Requires with(Context) on the builder. The default directory is resolved once and reused,
     * but it may be null when the external cache dir is unavailable.
     */
    public File getCacheFile() {
        if (mContext == null) {
            // 判断必要条件是否成功配置
            throw new IllegalStateException("NetworkFace::You need to configure the context first!");
        }
        if (mCacheFile == null) {
            mCacheFile = getDiskCacheFile(mContext);
        }
        return mCacheFile;
    }

    @Nullable
    public BaseImageLoaderStrategy getImageLoaderStrategy() {
        return mLoaderStrategy;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Nullable
    AesKey getAesKey() {
        return mAesKey;
    }

    /**
     * The internal cache dir is chosen only when external storage is both unmounted and removable.
     * Every other case, including unmounted but non-removable storage, returns the external cache
     * dir.
     */
    private File getDiskCacheFile(Context context) {
        // 获取应用外部的Cache目录,若缺少权限或外置存储被移除则会被返回null,需要做好处理
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            return context.getCacheDir();
        } else {
            return context.getExternalCacheDir();
        }
    }

    /**
     * Every setter returns this same builder so calls can chain. Unset fields stay null and are
     * resolved by the getters' defaults where those exist.
     */
    public static final class Builder {
        private Context context;
        private HttpUrl apiUrl;
        @Nullable
        private GlobalHttpHandler handler;
        @Nullable
        private List<Interceptor> interceptors;
        @Nullable
        private IHttpConfig.RetrofitConfiguration retrofitConfiguration;
        @Nullable
        private IHttpConfig.OkhttpConfiguration okhttpConfiguration;
        @Nullable
        private IHttpConfig.GsonConfiguration gsonConfiguration;
        @Nullable
        private IHttpConfig.CacheConfiguration cacheConfiguration;
        private HttpLogInterceptor.Level printHttpLogLevel;
        private IFormatPrinter formatPrinter;
        private ExecutorService executorService;
        @Nullable
        private IHttpRepositoryManager.ObtainServiceDelegate obtainServiceDelegate;
        private CommonExceptionHandler commonExceptionHandler;
        private File cacheFile;
        @Nullable
        private BaseImageLoaderStrategy loaderStrategy;
        @Nullable
        private AesKey aesKey;

        private Builder() {

        }

        /**
         * Must come before cacheFile in the chain, because cacheFile checks this value.
         */
        public Builder with(Context val) {
            context = val;
            return this;
        }

        /**
         * Each baseUrl overload rejects null input, or empty text, with BaseUrlNullException;
         * whichever overload is called last wins.
         */
        public Builder baseUrl(BaseUrl val) {
            if (val == null) {
                throw new BaseUrlNullException("NetworkFace::The base url is null!");
            }
            apiUrl = val.url();
            return this;
        }

        /**
         * Only emptiness is checked, so a malformed string passes and leaves apiUrl null until
         * getApiUrl substitutes the default.
         */
        public Builder baseUrl(String val) {
            if (TextUtils.isEmpty(val)) {
                throw new BaseUrlNullException("NetworkFace::BaseUrl can not be empty!");
            }
            apiUrl = HttpUrl.parse(val);
            return this;
        }

        public Builder baseUrl(HttpUrl val) {
            if (val == null) {
                throw new BaseUrlNullException("NetworkFace::BaseUrl can not be null!");
            }
            apiUrl = val;
            return this;
        }

        public Builder globalHttpHandler(GlobalHttpHandler val) {
            handler = val;
            return this;
        }

        /**
         * Interceptors accumulate in call order. The list is created on the first add, so with
         * none added the getter returns null rather than an empty list.
         */
        public Builder addInterceptor(Interceptor val) {
            if (interceptors == null) interceptors = new ArrayList<>();
            interceptors.add(val);
            return this;
        }

        public Builder retrofitConfiguration(IHttpConfig.RetrofitConfiguration val) {
            retrofitConfiguration = val;
            return this;
        }

        public Builder okhttpConfiguration(IHttpConfig.OkhttpConfiguration val) {
            okhttpConfiguration = val;
            return this;
        }

        public Builder gsonConfiguration(IHttpConfig.GsonConfiguration val) {
            gsonConfiguration = val;
            return this;
        }

        public Builder cacheConfiguration(IHttpConfig.CacheConfiguration val) {
            cacheConfiguration = val;
            return this;
        }

        public Builder printHttpLogLevel(HttpLogInterceptor.Level val) {
            printHttpLogLevel = val;
            return this;
        }

        public Builder formatPrinter(IFormatPrinter val) {
            formatPrinter = val;
            return this;
        }

        public Builder executorService(ExecutorService val) {
            executorService = val;
            return this;
        }

        /**
         * Throws unless with(Context) was already called, even though the given file is stored
         * without using the context.
         */
        public Builder cacheFile(File val) {
            if (context == null) {
                throw new IllegalStateException("NetworkFace::You need to configure the context first!");
            }
            cacheFile = val;
            return this;
        }

        public Builder obtainServiceDelegate(IHttpRepositoryManager.ObtainServiceDelegate val) {
            obtainServiceDelegate = val;
            return this;
        }

        public Builder networkExceptionHandler(CommonExceptionHandler val) {
            this.commonExceptionHandler = val;
            return this;
        }

        /**
         * Besides storing the strategy, this pushes it to the global image loader at once, so it
         * takes effect even if build() is never called.
         */
        public Builder imageLoaderStrategy(BaseImageLoaderStrategy val) {
            loaderStrategy = val;
            NetworkFace.imageLoader().setImageLoaderStrategy(val);
            return this;
        }

        public Builder cipher(AesKey val) {
            aesKey = val;
            return this;
        }

        /**
         * Performs no validation, so a missing context only shows up later, when getCacheFile is
         * called.
         */
        public HttpConfigInfo build() {
            return new HttpConfigInfo(this);
        }
    }
}
