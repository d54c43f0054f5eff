/*
 * Classifies a failure by checking its type in a fixed order and wraps it in a
 * ResponseExceptionInfo that holds a kind code and a message. The wrapper is returned, not thrown,
 * so the caller decides what to do with it.
 */
package com.valledor.networkface.exception.handler;

import android.util.MalformedJsonException;

import com.google.gson.JsonParseException;
import com.valledor.networkface.exception.ResponseExceptionInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

/**
 * The library's default mapping of a request failure to a ResponseExceptionInfo: a kind code and a
 * message. A ServerException keeps the server's own code and message.
 */
public class DefaultExceptionHandler {

    public static final int HTTP_ERROR = 1;
    public static final int PARSE_ERROR = 2;
    public static final int CONNECT_ERROR = 3;
    public static final int TIMEOUT_ERROR = 5;
    public static final int UNKNOWN = -1;

    /**
     * The first matching branch wins. For example, a SocketTimeoutException becomes code 5 with
     * "Connect timeout", and a ServerException with code 401 keeps 401 and its own message.
     */
    public static Throwable handlerException(Throwable e) {
        ResponseExceptionInfo info;
        if (e instanceof HttpException) {
            info = new ResponseExceptionInfo(e, HTTP_ERROR);
            // The HTTP status goes into the message, while the code stays HTTP_ERROR; a 404, for
            // example, gives "HTTP error 404".
            info.message = "HTTP error " + ((HttpException) e).code();
        } else if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            info = new ResponseExceptionInfo(e, serverException.code);
            // This is null if whoever threw the exception never set message.
            info.message = serverException.message;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof MalformedJsonException) {
            info = new ResponseExceptionInfo(e, PARSE_ERROR);
            info.message = "Parse error";
        } else if (e instanceof ConnectException) {
            info = new ResponseExceptionInfo(e, CONNECT_ERROR);
            info.message = "Connect error";
        } else if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
            info = new ResponseExceptionInfo(e, TIMEOUT_ERROR);
            info.message = "Connect timeout";
        } else {
            // A null e fails every instanceof test, so it ends up here as well.
            info = new ResponseExceptionInfo(e, UNKNOWN);
            info.message = "Unknown error";
        }
        return info;
    }

    /**
     * A reply whose result code is not a success: the server's code and message.
     */
    public static class ServerException extends RuntimeException {
        /**
         * The thrower sets these public fields directly. getMessage returns this field, not the
         * message held by RuntimeException.
         */
        public int code;
        public String message;

        @Override
        public String getMessage() {
            return message;
        }
    }
}
