/*
 * Package-private implementation behind NetworkFace. init turns an IHttpConfig into an
 * HttpConfigInfo and sets up the shared HttpRepositoryManager and the global HTTP error handler.
 * Every later obtain, socket and cache call goes through that manager after a checkInit. The
 * debug, log and stack-trace switches and the logger are static state read by the rest of the
 * library; the singleton instance exists only to reach the cache file, the client and its
 * executor.
 */
package com.valledor.networkface.launcher;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.valledor.networkface.base.BaseUrl;
import com.valledor.networkface.core.HttpConfigInfo;
import com.valledor.networkface.core.HttpRepositoryManager;
import com.valledor.networkface.core.IHttpConfig;
import com.valledor.networkface.core.socket.WebSocketBuilder;
import com.valledor.networkface.core.socket.WebSocketFace;
import com.valledor.networkface.exception.BaseUrlNullException;
import com.valledor.networkface.exception.InitException;
import com.valledor.networkface.exception.handler.HttpErrorHandlerFunc;
import com.valledor.networkface.imageloader.ImageLoader;
import com.valledor.networkface.log.DefaultLogger;
import com.valledor.networkface.log.ILogger;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

final class _NetworkFace {

    /**
     * Starts as a DefaultLogger, so logging works before init and before any setLogger call.
     */
    static ILogger logger = new DefaultLogger("NetworkFace::");

    /**
     * Set by init; every static method that uses it checks hasInit first, and the instance methods
     * are only reached through getInstance and its check.
     */
    private static HttpRepositoryManager repositoryManager;

    /**
     * 是否开启调试模式
     */
    private volatile static boolean debuggable = false;

    /**
     * 工具是否初始化的标记
     */
    private volatile static boolean hasInit = false;

    /**
     * 单例的NetworkFace 对象
     */
    private volatile static _NetworkFace instance = null;//双重校验锁式

    private _NetworkFace() {
    }

    /**
     * 获取Network单例实例
     *
     * @return 单例的_NetworkFace
     */
    protected static _NetworkFace getInstance() {
        checkInit();

        //使用双重校验锁式，保证只有一个_NetworkFace实例
        if (instance == null) {
            synchronized (_NetworkFace.class) {
                if (instance == null) {
                    instance = new _NetworkFace();
                }
            }
        }
        return instance;
    }

    static boolean init(Application app, IHttpConfig httpConfig) {
        // Set before the setup runs, so it reads true even if a later step throws; the guard
        // against repeat calls lives in NetworkFace.
        hasInit = true;
        // The caller's IHttpConfig fills a fresh builder, with the Application as context.
        HttpConfigInfo httpConfigInfo = getHttpConfigInfo(app, httpConfig);
        repositoryManager = HttpRepositoryManager.getInstance();
        repositoryManager.init(app, httpConfigInfo);
        // The handler comes from the same config, so HttpErrorHandlerFunc is set before any
        // service can be obtained through NetworkFace.
        HttpErrorHandlerFunc.init(httpConfigInfo.getNetworkExceptionHandler());
        logger.i("NetworkFace::", "NetworkFace init success!");
        return hasInit;
    }

    /**
     * 开启Network调试模式
     */
    static synchronized void openDebug() {
        debuggable = true;
        logger.i("NetworkFace::", "NetworkFace openDebug");
    }

    static synchronized void openLog() {
        logger.showLog(true);
        logger.i("NetworkFace::", "NetworkFace openLog");
    }

    static boolean debuggable() {
        return debuggable;
    }

    /**
     * A null logger is ignored and the current one kept.
     */
    static void setLogger(ILogger l) {
        if (l != null) {
            logger = l;
        }
    }

    /**
     * 允许打印错误堆栈
     */
    static synchronized void printStackTrace() {
        logger.showStackTrace(true);
        logger.i("NetworkFace::", "NetworkFace printStackTrace");
    }

    /**
     * 获取Retrofit ApiService
     *
     * @param apiService ApiService类
     * @param <T>        泛型
     * @return ApiService代理对象
     */
    static <T> T obtainRetrofitService(@NonNull Class<T> apiService) {
        checkInit();
        // Creating the service proxy is left to the shared repository manager; every overload
        // below does the same with its own base URL or config.
        return repositoryManager.obtainRetrofitService(apiService);
    }

    /**
     * 带有参变量的baseurl调用
     */
    static <T> T obtainRetrofitService(@NonNull Class<T> apiService, HttpUrl newBaseUrl) {
        checkInit();
        return repositoryManager.obtainRetrofitService(apiService, newBaseUrl);
    }

    static <T> T obtainRetrofitService(@NonNull Class<T> apiService, BaseUrl newBaseUrl) {
        checkInit();
        return repositoryManager.obtainRetrofitService(apiService, newBaseUrl);
    }

    /**
     * 通过无参构造创建BaseUrl实例，创建失败时抛出BaseUrlNullException
     */
    static <T, B extends BaseUrl> T obtainRetrofitService(@NonNull Class<T> apiService, Class<B> baseUrlClass) {
        checkInit();
        B baseUrl = null;
        try {
            // Needs a no-argument constructor the caller can access; on IllegalAccessException or
            // InstantiationException the trace is printed, baseUrl stays null and
            // BaseUrlNullException is thrown below.
            baseUrl = baseUrlClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        if (baseUrl == null) {
            throw new BaseUrlNullException("NetworkFace::The class did not get base url!");
        }
        return repositoryManager.obtainRetrofitService(apiService, baseUrl);
    }

    /**
     * 使用指定的HttpConfigInfo获取ApiService
     */
    static <T> T obtainRetrofitService(@NonNull Class<T> apiService, HttpConfigInfo httpConfigInfo) {
        checkInit();
        return repositoryManager.obtainRetrofitService(apiService, httpConfigInfo);
    }

    /**
     * 获取缓存Service
     */
    static <T> T obtainCacheService(@NonNull Class<T> cacheClass) {
        checkInit();
        return repositoryManager.obtainCacheService(cacheClass);
    }

    static WebSocketBuilder obtainWebSocket(String url) {
        checkInit();
        // Sockets are built on the repository manager's OkHttpClient, so they share its settings
        // with the HTTP calls.
        return WebSocketFace.obtainWebSocketBuilder(repositoryManager.getClient(), url);
    }

    static WebSocketBuilder obtainWebSocket(Request request) {
        checkInit();
        return WebSocketFace.obtainWebSocketBuilder(repositoryManager.getClient(), request);
    }

    static void clearAllCache() {
        checkInit();
        repositoryManager.clearAllCache();
    }

    //image loader
    static ImageLoader imageLoader() {
        checkInit();
        // The image loader is its own singleton; the init check only guards access to it.
        return _ImageLoader.getInstance();
    }

    //--------------------TOOLS-------------------

    File getTotalCacheFile() {
        return repositoryManager.getTotalCacheFile();
    }

    OkHttpClient getHttpClient() {
        return repositoryManager.getClient();
    }

    ExecutorService getExecutorService() {
        // The dispatcher's executor, which runs the client's asynchronous calls.
        return repositoryManager.getClient().dispatcher().executorService();
    }

    //--------------------private tools functions-------------------


    private static HttpConfigInfo getHttpConfigInfo(Context context, IHttpConfig config) {
        HttpConfigInfo.Builder builder = HttpConfigInfo.builder();
        config.applyHttpConfig(context, builder);
        return builder.build();
    }

    private static void checkInit() {
        if (!hasInit) {
            throw new InitException("NetworkFace::Init::Invoke(context) first!");
        }
    }
}
