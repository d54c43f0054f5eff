package com.valledor.networkface.core;

import com.valledor.networkface.annotation.Cipher;
import com.valledor.networkface.interceptor.RequestEncryptInterceptor;
import com.valledor.securityface.bean.AesKey;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <b>自定义{@link Retrofit} service 的动态代理</b>
 */
final class RetrofitServiceProxyHandler implements InvocationHandler {
    private Retrofit mRetrofit;
    private boolean isCipher;//当前Service 方法是否需要加解密
    private Object mRetrofitService;
    private Class<?> mServiceClass;

    private RequestEncryptInterceptor requestEncryptInterceptor;
    /**
     * One handler per service interface and Retrofit. The real service is created lazily on the
     * first call.
     */
    public RetrofitServiceProxyHandler(Retrofit retrofit, Class<?> serviceClass, AesKey key) {
        this.mRetrofit = retrofit;
        this.mServiceClass = serviceClass;
        this.isCipher = false;
        this.requestEncryptInterceptor = new RequestEncryptInterceptor(key);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The flag is re-read from each invoked method's Cipher annotation. A method without the
        // annotation gets false. This call keeps its own value, whatever later calls set.
        boolean isCipher = parseMethodAnnotation(method);
        // For Observable and Single, the service lookup and setCipher are deferred until
        // subscription, just before the request is created.
        if (method.getReturnType() == Observable.class) {
            return Observable.defer(() -> {
                Object service = getRetrofitService(isCipher);
                return (Observable<?>) method.invoke(service, args);
            });
        } else if (method.getReturnType() == Single.class) {
            return Single.defer(() -> {
                Object service = getRetrofitService(isCipher);
                return (Single<?>) method.invoke(service, args);
            });
        } else {
            Object service = getRetrofitService(isCipher);
            return method.invoke(service, args);
        }
    }

    private synchronized boolean parseMethodAnnotation(Method method) {
        return isCipher = isCipher(method.getAnnotations());
    }

    private synchronized Object getRetrofitService(boolean isCipher) {
        if (mRetrofitService == null) {
            // Copies the Retrofit's client and appends the encryption interceptor. The cast
            // requires the call factory to be an OkHttpClient.
            OkHttpClient client = ((OkHttpClient) mRetrofit
                    .callFactory())
                    .newBuilder()
                    .addInterceptor(requestEncryptInterceptor)
                    .build();
            mRetrofitService = mRetrofit.newBuilder().callFactory(client).build().create(mServiceClass);
        }
        // One interceptor serves every method of this service. It reads each Retrofit request's own
        // Cipher annotation, so this flag only serves requests that carry no method.
        requestEncryptInterceptor.setCipher(isCipher);
        return mRetrofitService;
    }

    private synchronized boolean isCipher(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if(annotation instanceof Cipher){
                return ((Cipher) annotation).value();
            }
        }
        return  false;
    }

}
