/*
 * Builds one string for each request or response and sends it as a debug message under a single
 * tag. The head holds the method and URL, or the status, message, URL, path segments and time
 * taken. The headers follow, then the body or a note that the body was omitted.
 */
package com.valledor.networkface.log;

import com.valledor.networkface.launcher.NetworkFace;
import com.valledor.networkface.utils.CharacterHandler;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;

/**
 * Writes each request and response as one block to NetworkFace.logger: the URL and method or
 * status, the time taken, the headers and the body (JSON bodies indented).
 */
public class DefaultFormatPrinter implements IFormatPrinter {
    private static final String TAG = "NetworkFace::HTTP";
    /**
     * The platform's line separator, so the lines of each block break the way the local log
     * expects.
     */
    private static final String LINE = System.getProperty("line.separator");

    @Override
    public void printJsonRequest(Request request, String bodyString) {
        NetworkFace.logger.d(TAG, requestHead(request) + "Body:" + LINE + bodyString);
    }

    @Override
    public void printFileRequest(Request request) {
        NetworkFace.logger.d(TAG, requestHead(request) + "Body: (omitted)");
    }

    @Override
    public void printJsonResponse(long chainMs, boolean isSuccessful, int code, String headers, MediaType contentType,
                                  String bodyString, List<String> segments, String message, String responseUrl) {
        // Only a subtype containing "json", such as application/json, is indented; any other body
        // is logged as it is. A null or blank body is replaced by jsonFormat's note that it is
        // empty.
        if (contentType != null && contentType.subtype().toLowerCase().contains("json")) {
            bodyString = CharacterHandler.jsonFormat(bodyString);
        }
        NetworkFace.logger.d(TAG, responseHead(chainMs, isSuccessful, code, headers, segments, message, responseUrl)
                + "Body:" + LINE + bodyString);
    }

    @Override
    public void printFileResponse(long chainMs, boolean isSuccessful, int code, String headers,
                                  List<String> segments, String message, String responseUrl) {
        NetworkFace.logger.d(TAG, responseHead(chainMs, isSuccessful, code, headers, segments, message, responseUrl)
                + "Body: (omitted)");
    }

    private static String requestHead(Request request) {
        return "--> " + request.method() + " " + request.url() + LINE
                + "Headers:" + LINE + request.headers();
    }

    private static String responseHead(long chainMs, boolean isSuccessful, int code, String headers,
                                       List<String> segments, String message, String responseUrl) {
        // For example, code 404, message "Not Found", a failed response, segments [user, 7] and
        // 120 ms give "<-- 404 Not Found (failed) " followed by the URL and then " [user, 7] (120
        // ms)".
        return "<-- " + code + " " + message + (isSuccessful ? "" : " (failed)") + " " + responseUrl
                + " " + segments + " (" + chainMs + " ms)" + LINE
                + "Headers:" + LINE + headers;
    }
}
