package com.valledor.networkface.log;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;

/**
 * Formats the HTTP log that HttpLogInterceptor collects.
 */
public interface IFormatPrinter {

    /**
     * A request whose body is text; bodyString is that text, already formatted.
     */
    void printJsonRequest(Request request, String bodyString);

    /**
     * A request without a body or with a body that is not text.
     */
    void printFileRequest(Request request);

    void printJsonResponse(long chainMs, boolean isSuccessful, int code, String headers, MediaType contentType,
                           String bodyString, List<String> segments, String message, String responseUrl);

    void printFileResponse(long chainMs, boolean isSuccessful, int code, String headers,
                           List<String> segments, String message, String responseUrl);
}
