/*
 * Supplies the app's network setup to the networkface library. applyHttpConfig fills one
 * HttpConfigInfo.Builder with the base URL from Api, full HTTP logging, a global handler that adds
 * common headers, Gson adapters, Glide image loading and an exception handler. The Retrofit and
 * OkHttp hooks change nothing, and the cache hook returns null instead of building an RxCache.
 * configCommonExceptionHandler turns any failure thrown during a request into a
 * ResponseExceptionInfo with a numeric category and a user-facing message, mostly read from string
 * resources.
 */
package valledor.com.netbasestation.network.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.MalformedJsonException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.valledor.networkface.core.HttpConfigInfo;
import com.valledor.networkface.core.IHttpConfig;
import com.valledor.networkface.deserializer.IntegerAdapter;
import com.valledor.networkface.deserializer.ListAdapter;
import com.valledor.networkface.deserializer.LongAdapter;
import com.valledor.networkface.deserializer.StringAdapter;
import com.valledor.networkface.exception.ResponseExceptionInfo;
import com.valledor.networkface.exception.handler.CommonExceptionHandler;
import com.valledor.networkface.exception.handler.DefaultExceptionHandler;
import com.valledor.networkface.exception.listener.ResponseExceptionListener;
import com.valledor.networkface.interceptor.HttpLogInterceptor;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.network.Api;
import valledor.com.netbasestation.network.glide.GlideImageLoaderStrategy;
import valledor.com.netbasestation.network.handler.GlobalHttpHandlerImpl;

import io.reactivex.exceptions.CompositeException;
import io.rx_cache2.internal.RxCache;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.List;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class HttpConfiguration implements IHttpConfig {

    //未授权，会取消其它请求
    private static final int UNAUTHORIZED = 401;
    //没有访问权限，会取消其它请求
    private static final int FORBIDDEN = 403;
    //没有访问地址
    private static final int NOT_FOUND = 404;
    //请求超时
    private static final int REQUEST_TIMEOUT = 408;
    //内部服务器错误
    private static final int INTERNAL_SERVER_ERROR = 500;
    //错误网关
    private static final int BAD_GATEWAY = 502;
    //服务不可用
    private static final int SERVICE_UNAVAILABLE = 503;
    //网关超时
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Every setting is chained on the one builder passed in. The base URL is whatever Api.BASE_API
     * held when Api was initialised, so the ice.base.api system property only takes effect if it
     * is set before that.
     */
    @Override
    public void applyHttpConfig(@NonNull Context context, @NonNull HttpConfigInfo.Builder builder) {
        // GlobalHttpHandlerImpl gets its own NetworkCommonRequest, whose single header map is
        // refreshed with a Time value each time it is asked for.
        builder.with(context)
                .baseUrl(Api.BASE_API)
                .printHttpLogLevel(HttpLogInterceptor.Level.ALL)
                .globalHttpHandler(new GlobalHttpHandlerImpl(context, new NetworkCommonRequest()))
                .gsonConfiguration(new GsonConfiguration() {
                    @Override
                    public void configGson(@NonNull Context context, @NonNull GsonBuilder builder) {
                        // The same adapters are registered for both primitive and boxed long and
                        // int, so a model field resolves to the same adapter in either form.
                        // serializeNulls keeps null fields in outgoing JSON, and complex map keys
                        // are written as arrays of key-value pairs rather than as toString values.
                        builder.registerTypeAdapter(long.class, new LongAdapter())
                                .registerTypeAdapter(Long.class, new LongAdapter())
                                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                                .registerTypeAdapter(int.class, new IntegerAdapter())
                                .registerTypeAdapter(List.class, new ListAdapter())
                                .registerTypeAdapter(String.class, new StringAdapter())
                                .serializeNulls()
                                .enableComplexMapKeySerialization();
                    }
                })
                .retrofitConfiguration(new RetrofitConfiguration() {
                    @Override
                    public void configRetrofit(@NonNull Context context, @NonNull Retrofit.Builder builder) {


                    }
                })
                .okhttpConfiguration(new OkhttpConfiguration() {
                    @Override
                    public void configOkhttp(@NonNull Context context, @NonNull OkHttpClient.Builder builder) {


                    }
                })
                .cacheConfiguration(new CacheConfiguration() {
                    @Override
                    public RxCache configCache(@NonNull Context context, @NonNull RxCache.Builder builder) {
                        return null;
                    }
                })
                .imageLoaderStrategy(new GlideImageLoaderStrategy())
                .networkExceptionHandler(
                        configCommonExceptionHandler(context)
                );


    }

    /**
     * Builds the handler for request failures. Its listener sorts a Throwable into category 1 for
     * HTTP errors, the server's own code for server errors, 2 for parse errors, 3 for connect
     * errors, 4 for SSL errors, 5 for timeouts and socket errors, 6 for composites and -1 for
     * anything else.
     */
    private CommonExceptionHandler configCommonExceptionHandler(Context context) {
        return CommonExceptionHandler.builder()
                .with(context)
                .responseExceptionListener(new ResponseExceptionListener() {
                    @Override
                    public Throwable handleResponseException(@NonNull Context context, Throwable throwable) {
                        ResponseExceptionInfo responseExceptionInfo;
                        // The branches are checked in order and the first match wins.
                        // ConnectException is a subclass of SocketException, so its branch must
                        // stay ahead of the SocketException branch, or connection failures would
                        // get the socket message.
                        if (throwable instanceof HttpException) {
                            HttpException httpException = (HttpException) throwable;
                            //TODO HTTP错误，可根据不同错误码细分
                            //UNAUTHORIZED FORBIDDEN BAD_GATEWAY
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 1);
                            // Every HTTP status, for example 401 or 503, gives category 1 with the
                            // same network-error message. The code value read here does not change
                            // the result.
                            int code = httpException.code();
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_network_error);
                        } else if (throwable instanceof DefaultExceptionHandler.ServerException) {
                            //服务器返回的错误异常
                            DefaultExceptionHandler.ServerException serverException = (DefaultExceptionHandler.ServerException) throwable;
                            // The server's business code, for example 201 for not logged in,
                            // becomes the category directly. Its message is passed through as sent
                            // rather than taken from resources.
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, serverException.code);
                            responseExceptionInfo.message = serverException.message;
                        } else if (throwable instanceof JsonParseException
                                || throwable instanceof JSONException
                                || throwable instanceof ParseException
                                || throwable instanceof MalformedJsonException) {
                            //解析错误
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 2);
                            // Parse failures from Gson, org.json, java.text and android.util all
                            // share category 2.
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_parse_error);
                        } else if (throwable instanceof ConnectException) {
                            //连接错误
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 3);
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_connection_failed);
                        } else if (throwable instanceof SSLException) {
                            //证书验证失败
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 4);
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_certificate_validation_failed);
                        } else if (throwable instanceof ConnectTimeoutException //连接超时
                                || throwable instanceof SocketTimeoutException //连接超时
                                ) {
                            //超时错误
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 5);
                            // Apache's ConnectTimeoutException and SocketTimeoutException both map
                            // to 5. The socket branch below also uses 5, so only the message tells
                            // a timeout apart from a socket error.
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_connection_timeout);
                        } else if (throwable instanceof SocketException) {
                            //Socket错误
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 5);
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_socket_error);
                        } else if (throwable instanceof CompositeException) {
                            //并发执行的异常集合
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, 6);
                            // A composite gets the exception's own getMessage text, not a resource
                            // string.
                            responseExceptionInfo.message = throwable.getMessage();
                        } else {
                            //未知错误
                            responseExceptionInfo = new ResponseExceptionInfo(throwable, -1);
                            // Any other Throwable, and also a null one, since every instanceof
                            // check fails on null, ends here with -1 and the unknown-error
                            // message.
                            responseExceptionInfo.message = context.getString(R.string.nnf_nf_unknown_error);

                        }
                        // ResponseExceptionInfo is returned where a Throwable is expected, so it
                        // replaces the original exception for the caller of the listener.
                        return responseExceptionInfo;
                    }
                })
                .build();
    }

}
