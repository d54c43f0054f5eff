/*
 * Logs OkHttp traffic through an IFormatPrinter according to the Level chosen at construction.
 * intercept reads the level once, prints the request, passes it down the chain, times the call and
 * then prints the response. Bodies whose media type MediaTypeUtils reports as parseable are
 * decoded and formatted; the rest are logged through the file variants without their content.
 * Bodies are read from copies or cloned buffers so that the request and response still reach the
 * rest of the chain intact.
 */
package com.valledor.networkface.interceptor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valledor.networkface.launcher.NetworkFace;
import com.valledor.networkface.log.IFormatPrinter;
import com.valledor.networkface.utils.CharacterHandler;
import com.valledor.networkface.utils.MediaTypeUtils;
import com.valledor.networkface.utils.UrlEncoderUtils;
import com.valledor.networkface.utils.ZipHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;

/**
 * 类描述:自定义请求Log拦截器
 */

public class HttpLogInterceptor implements Interceptor {

    //四种类型 NONE：不打印log REQUEST：只打印请求log RESPONSE:只打印响应log  ALL：所有的都打印
    public enum Level {
        NONE,REQUEST, RESPONSE, ALL
    }

    /**
     * Only assigned by the constructor; volatile so every thread running intercept sees the
     * written value.
     */
    private volatile Level level;
    private IFormatPrinter httpLogPrinter;
    /**
     * Content-Encoding values, compared ignoring case, that make parseContent decompress before
     * decoding.
     */
    private static final String COMPRESS_GZIP = "gzip";
    private static final String COMPRESS_ZLIB = "zlib";


    public HttpLogInterceptor(@NonNull Level level,@NonNull IFormatPrinter httpLogPrinter){
        this.level = level;
        this.httpLogPrinter = httpLogPrinter;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        // Local copy so the request and response branches of one call agree on a single level.
        Level level = this.level;
        if(level == Level.NONE){
            return chain.proceed(request);
        }
        boolean isRequest = level == Level.REQUEST || level == Level.ALL;
        if(isRequest){
            // A missing body or a non-text media type goes to printFileRequest, which receives no
            // parsed params.
            if(request.body() == null||
                    !MediaTypeUtils.isParseable(request.body().contentType())){
                httpLogPrinter.printFileRequest(request);
            }else{
                httpLogPrinter.printJsonRequest(request,parseParams(request));
            }
        }
        // Taken after request logging so print time is not counted; a 1,500,000 ns gap is logged
        // as 1 ms because toMillis truncates.
        long requestTime = System.nanoTime();
        Response response = chain.proceed(request);
        long resTime = System.nanoTime();


        boolean isResponse = level == Level.RESPONSE || level == Level.ALL;
        if(isResponse){
            ResponseBody responseBody = response.body();
            // Stays null unless the body is parseable, so non-text response bytes are never read
            // here.
            String bodyString = null;
            if(responseBody != null && MediaTypeUtils.isParseable(responseBody.contentType())){
                bodyString = printResult(request, response);
            }
            List<String> segmentList = request.url().encodedPathSegments();
            String header = response.headers().toString();
            int code = response.code();
            boolean isSuccess = response.isSuccessful();
            String message = response.message();
            String url = response.request().url().toString();

            if(responseBody == null || !MediaTypeUtils.isParseable(responseBody.contentType())){
                httpLogPrinter.printFileResponse(TimeUnit.NANOSECONDS.toMillis(resTime-requestTime)
                        ,isSuccess,code,header,segmentList,message,url);
            }else{
                httpLogPrinter.printJsonResponse(TimeUnit.NANOSECONDS.toMillis(resTime-requestTime)
                        ,isSuccess,code,header,responseBody.contentType(),bodyString,segmentList,message,url);
            }
            if(NetworkFace.debuggable()){
                //仅debug输出
                NetworkFace.logger.d(bodyString);
            }
        }
        return response;
    }

    /**
     * Renders the request body as text: writes it into a buffer, decodes it with the content-type
     * charset or UTF-8, URL-decodes it when UrlEncoderUtils finds encoding, then formats it with
     * CharacterHandler.jsonFormat; a null body gives an empty string and an IOException gives a
     * small JSON error object.
     */
    private String parseParams(Request request) throws UnsupportedEncodingException {
        try {
            Request copy = request.newBuilder().build();
            RequestBody body = copy.body();
            if (body == null) return "";
            Buffer requestbuffer = new Buffer();
            body.writeTo(requestbuffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String json = requestbuffer.readString(charset);
            if (UrlEncoderUtils.hasUrlEncoded(json)) {
                json = URLDecoder.decode(json, convertCharset(charset));
            }
            return CharacterHandler.jsonFormat(json);
        } catch (IOException e) {
            e.printStackTrace();
            return "{\"error\": \"" + e.getMessage() + "\"}";
        }
    }

    /**
     * Returns the text between the first '[' and the last character of charset.toString(), so
     * 'x[UTF-8]' gives 'UTF-8'; a string without '[' comes back unchanged, ready to be passed on
     * as a charset name.
     */
    private String convertCharset(Charset charset) {
        String s = charset.toString();
        int i = s.indexOf("[");
        if (i == -1) return s;
        return s.substring(i + 1, s.length() - 1);
    }

    /**
     * Reads the response body without consuming it: requesting Long.MAX_VALUE makes the source
     * buffer the whole body, and parseContent reads only a clone of that buffer, so the caller's
     * response body keeps all its bytes.
     */
    @Nullable
    private String printResult(Request request, Response response) throws IOException {
        try {
            ResponseBody body = response.newBuilder().build().body();
            BufferedSource source = body.source();
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            return parseContent(body, response.headers().get("Content-Encoding"), buffer.clone());
        } catch (IOException e) {
            e.printStackTrace();
            return "{\"error\": \"" + e.getMessage() + "\"}";
        }
    }

    private String parseContent(ResponseBody body, String encoding, Buffer clone) throws IOException {
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        // A null or any other encoding fails both checks and falls through to a plain decode in
        // the chosen charset.
        if (COMPRESS_GZIP.equalsIgnoreCase(encoding)){
            return  ZipHelper.decompressForGzip(clone.readByteArray(), convertCharset(charset));//解压
        }
        if(COMPRESS_ZLIB.equalsIgnoreCase(encoding)){
            return  ZipHelper.decompressToStringForZlib(clone.readByteArray(), convertCharset(charset));//解压
        }
        return clone.readString(charset);
    }

}
