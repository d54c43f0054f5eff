/*
 * Turns a Retrofit response body into T with Gson, optionally decrypting it first. When the cipher
 * flag is set, the whole body text is read, Base64-decoded and AES-256-CBC decrypted using the
 * ASCII bytes of the key and IV, then rewrapped as a new body that keeps the original content
 * type. The JSON is then parsed and must end exactly at the end of the document.
 */
package com.valledor.networkface.converter;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.valledor.securityface.bean.AesKey;
import com.valledor.securityface.launcher.SecurityFace;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset US_ASCII = Charset.forName("US-ASCII");

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    @Nullable
    private final AesKey aesKey;
    private final boolean isCipher;

    JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter,
                              @Nullable AesKey aesKey, boolean isCipher) {
        this.gson = gson;
        this.adapter = adapter;
        this.aesKey = aesKey;
        this.isCipher = isCipher;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            if (isCipher) {
                // Reads the entire body as text, so the body cannot be read again; that is why
                // value is replaced with a fresh body below.
                String cipherText = value.string();
                // The key check comes after the body has been read, so a missing key still
                // consumes the response before the exception is thrown.
                Objects.requireNonNull(aesKey, "You must initialize an AesKey in HttpConfigInfo!");
                byte[] bytes = SecurityFace.decryptByAES256CBC(aesKey.getKey().getBytes(US_ASCII),
                        aesKey.getIv().getBytes(US_ASCII),
                        Base64.decode(cipherText, Base64.DEFAULT));
                value = ResponseBody.create(bytes, value.contentType());
            }

            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            T result = adapter.read(jsonReader);
            // Rejects trailing content, such as two concatenated objects, instead of silently
            // returning only the first.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
