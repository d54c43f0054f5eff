/*
 * Public entry point of the networking library. Static methods forward to the package-private
 * _NetworkFace, and most of them first check hasInit; a lazily created singleton exposes the
 * shared OkHttpClient, its executor and the cache directory through instance methods. init must
 * run before any obtain, socket or clear call, which otherwise throw InitException; openDebug,
 * openLog, printStackTrace, setLogger and debuggable work without it. The public logger field
 * mirrors _NetworkFace's logger and is refreshed by init and setLogger.
 */
package com.valledor.networkface.launcher;

import android.app.Application;
import android.support.annotation.NonNull;

import com.valledor.networkface.base.BaseUrl;
import com.valledor.networkface.core.HttpConfigInfo;
import com.valledor.networkface.core.IHttpConfig;
import com.valledor.networkface.core.socket.WebSocketBuilder;
import com.valledor.networkface.exception.InitException;
import com.valledor.networkface.imageloader.ImageLoader;
import com.valledor.networkface.log.ILogger;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 类描述：_NetworkFace的对外代理
 */

public final class NetworkFace {

    /**
     * Null until init or setLogger assigns it; HttpLogInterceptor calls it while debugging is on.
     */
    public static ILogger logger;

    /** 单例的NetworkFace 对象 */
    private volatile static NetworkFace instance = null;//双重校验锁式

    /** 工具是否初始化的标记 */
    private volatile static boolean hasInit = false;


    private NetworkFace() {
    }

    /**
     * NetworkFace的初始化必须在任何接口调用之前
     *
     * @param app        传入Application对象
     * @param httpConfig 全局配置，可配置baseUrl，配置okhttp的拦截器等
     */
    public static void init(Application app, IHttpConfig httpConfig) {
        // Calls after a successful init do nothing, so the first config passed in stays in effect.
        if (!hasInit) {
            logger = _NetworkFace.logger;
            logger.i("NetworkFace::","NetworkFace init start.");
            // Stays false if the setup throws, so a later init call runs the setup again.
            hasInit = _NetworkFace.init(app,httpConfig);
            logger.i("NetworkFace::","NetworkFace init over.");
        }
    }

    public static NetworkFace getInstance() {
        // Throws before any instance exists when init has not run, so the instance methods can
        // rely on the repository manager being set.
        checkInit();

        //使用双重校验锁式，保证只有一个NetworkFace实例
        if (instance == null) {
            synchronized (NetworkFace.class) {
                if (instance == null) {
                    instance = new NetworkFace();
                }
            }
        }
        return instance;
    }

    /**
     * 开启NetworkFace调试模式
     */
    public synchronized static void openDebug() {
        _NetworkFace.openDebug();
    }

    public synchronized static void openLog() {
        _NetworkFace.openLog();
    }

    public static boolean debuggable() {
        return _NetworkFace.debuggable();
    }

    /**
     * 允许打印错误堆栈
     */
    public synchronized static void printStackTrace() {
        _NetworkFace.printStackTrace();
    }

    /**
     * 设置使用什么样的日志
     */
    public static void setLogger(ILogger logger) {
        _NetworkFace.setLogger(logger);
        // Re-read rather than taken from the argument: _NetworkFace ignores null, so a null
        // argument leaves the previous logger in both classes.
        NetworkFace.logger = _NetworkFace.logger;
    }

        /**
     * 获取Retrofit ApiService
     *
     * @param apiService ApiService类
     * @param <T>        泛型
     * @return ApiService代理对象
     */

    public static <T> T obtainRetrofitService(@NonNull Class<T> apiService) {
        checkInit();
        return _NetworkFace.obtainRetrofitService(apiService);
    }

    /**
     * 带有参变量的baseurl调用
     */
    public static <T> T obtainRetrofitService(@NonNull Class<T> apiService, HttpUrl newBaseUrl) {
        checkInit();
        return _NetworkFace.obtainRetrofitService(apiService, newBaseUrl);
    }

    /**
     * 带有参变量的baseurl调用
     */
    public static <T> T obtainRetrofitService(@NonNull Class<T> apiService, BaseUrl newBaseUrl) {
        checkInit();
        return _NetworkFace.obtainRetrofitService(apiService, newBaseUrl);
    }

    /**
     * 带有参变量的baseurl调用
     * 必须保证BaseUrl类中有一个无参的构造！
     */
    public static <T, B extends BaseUrl> T obtainRetrofitService(@NonNull Class<T> apiService, Class<B> baseUrlClass) {
        // The class needs an accessible no-argument constructor; otherwise _NetworkFace throws
        // BaseUrlNullException.
        checkInit();
        return _NetworkFace.obtainRetrofitService(apiService, baseUrlClass);
    }

    /**
     * 使用指定的HttpConfigInfo获取ApiService
     */
    public static <T> T obtainRetrofitService(@NonNull Class<T> apiService, HttpConfigInfo httpConfigInfo) {
        checkInit();
        return _NetworkFace.obtainRetrofitService(apiService, httpConfigInfo);
    }

    /**
     * 获取缓存Service
     */
    public static <T> T obtainCacheService(@NonNull Class<T> cacheClass) {
        checkInit();
        return _NetworkFace.obtainCacheService(cacheClass);
    }

    public static WebSocketBuilder obtainWebSocket(String url) {
        checkInit();
        return _NetworkFace.obtainWebSocket(url);
    }

    public static WebSocketBuilder obtainWebSocket(Request request) {
        checkInit();
        return _NetworkFace.obtainWebSocket(request);
    }

    /**
     * 清空所有缓存
     */
    public static void clearAllCache() {
        checkInit();
        _NetworkFace.clearAllCache();
    }

    //image loader
    public static ImageLoader imageLoader() {
        // No check here; _NetworkFace.imageLoader does its own init check.
        return _NetworkFace.imageLoader();
    }

    //--------------------TOOLS-------------------

    public File getTotalCacheFile() {
        // Instance methods go through _NetworkFace.getInstance, which repeats the init check.
        return _NetworkFace.getInstance().getTotalCacheFile();
    }

    public OkHttpClient getHttpClient() {
        return _NetworkFace.getInstance().getHttpClient();
    }

    public ExecutorService getExecutorService() {
        // The executor that OkHttp's dispatcher runs asynchronous calls on.
        return _NetworkFace.getInstance().getExecutorService();
    }

    private static void checkInit(){
        if (!hasInit) {
            throw new InitException("NetworkFace::Init::Invoke(context) first!");
        }
    }
}
