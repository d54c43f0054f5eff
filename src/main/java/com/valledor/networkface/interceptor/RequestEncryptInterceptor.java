/*
 * Replaces an outgoing request body with its AES-256-CBC ciphertext when encryption applies to
 * that request. intercept decides per request from the Retrofit method's Cipher annotation or, for
 * requests without an Invocation, from the shared isCipher flag set by setCipher. It then encrypts
 * the body bytes, Base64-encodes and URL-encodes the result, and sends it as a single form field
 * named encrypt under the original HTTP method.
 */
package com.valledor.networkface.interceptor;

import android.util.Base64;

import com.valledor.networkface.annotation.Cipher;
import com.valledor.securityface.bean.AesKey;
import com.valledor.securityface.launcher.SecurityFace;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

import retrofit2.Invocation;

/**
 * 类描述:加密请求拦截器(使用AES256CBC加密)
 */
public class RequestEncryptInterceptor implements Interceptor {

    private static final Charset US_ASCII = Charset.forName("US-ASCII");

    /**
     * Only consulted for requests that carry no Retrofit Invocation tag.
     */
    private boolean isCipher = false;
    private final AesKey aesKey;

    public RequestEncryptInterceptor(AesKey aesKey){
        this.aesKey = aesKey;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        // A Retrofit request carries its method, whose own Cipher annotation decides, so requests
        // of one service that run at once keep their settings. The flag serves the others.
        Invocation invocation = request.tag(Invocation.class);
        Cipher cipher = invocation == null ? null : invocation.method().getAnnotation(Cipher.class);
        // A Retrofit method without Cipher, or with a false Cipher value, is sent unchanged.
        if(invocation == null ? isCipher : cipher != null && cipher.value()){
            // The key is only demanded once a request is actually encrypted, so a null key does no
            // harm while encryption is off.
            Objects.requireNonNull(aesKey,"You must initialize an AesKey in HttpConfigInfo!");
            RequestBody body = request.body();
            // Bodiless requests such as GET pass through unencrypted even when encryption applies.
            if(body != null){
                Buffer bodyTemp = new Buffer();
                body.writeTo(bodyTemp);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = body.contentType();
                if (contentType != null) {
                    charset = contentType.charset(charset);
                }
                String encrypted = Base64.encodeToString(
                        SecurityFace.encryptByAES256CBC(aesKey.getKey().getBytes(US_ASCII),
                                aesKey.getIv().getBytes(US_ASCII),
                                bodyTemp.readString(charset).getBytes())
                        , Base64.DEFAULT);
                encrypted = URLEncoder.encode(encrypted,convertCharset(charset));
                // The replacement body is always form-urlencoded UTF-8, whatever the original
                // content type was.
                RequestBody newBody = RequestBody.create("encrypt="+encrypted,MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"));
                request = request.newBuilder().method(request.method(), newBody).build();
            }

        }
        return chain.proceed(request);
    }

    /**
     * Same bracket-stripping as in HttpLogInterceptor, giving the charset name handed to
     * URLEncoder.
     */
    private String convertCharset(Charset charset) {
        String s = charset.toString();
        int i = s.indexOf("[");
        if (i == -1) return s;
        return s.substring(i + 1, s.length() - 1);
    }

    public void setCipher(boolean cipher) {
        isCipher = cipher;
    }

    public boolean isCipher() {
        return isCipher;
    }
}
