/*
 * Retrofit converter factory that builds Gson-backed request and response converters from one
 * shared Gson instance. Each converter gets a TypeAdapter that Gson looks up for the declared body
 * type. Only the response side also receives the optional AES key and a per-method cipher flag,
 * which isCipher reads from the service method's annotations. Request bodies are never encrypted
 * here.
 */
package com.valledor.networkface.converter;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.valledor.networkface.annotation.Cipher;
import com.valledor.securityface.bean.AesKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 增加反AES加密逻辑。
 *
 * @see android.support.annotation.RestrictTo
 * @see JsonResponseBodyConverter
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return create(new Gson(), null);
    }

    public static JsonConverterFactory create(Gson gson, @Nullable AesKey aesKey) {
        // A null Gson is rejected up front, while a null key is accepted and only checked later,
        // inside the response converter.
        if (gson == null) throw new NullPointerException("gson == null");
        return new JsonConverterFactory(gson, aesKey);
    }

    private final Gson gson;
    @Nullable
    private final AesKey aesKey;

    private JsonConverterFactory(Gson gson, @Nullable AesKey aesKey) {
        this.gson = gson;
        this.aesKey = aesKey;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] methodAnno,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(gson, adapter, aesKey, isCipher(methodAnno));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    private boolean isCipher(Annotation[] methodAnno) {
        boolean isCipher = false;
        for (Annotation annotation : methodAnno) {
            if (annotation instanceof Cipher) {
                isCipher = ((Cipher) annotation).value();
                break;
            }
        }
        return isCipher;
    }
}
