/*
 * Collects the client, request, listener, heartbeat and retry handler for a socket manager and
 * hands them to WebSocketManger.createManager, which reuses the manager already cached for the
 * same Request. The setters return the builder for chaining. create requires a listener. When no
 * retry handler was set, create supplies one with three retries, a five-second delay and a
 * one-minute cap, all in milliseconds. The heartbeat may stay null.
 */
package com.valledor.networkface.core.socket;

import com.valledor.networkface.exception.handler.RetrySocketReconnect;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public class WebSocketBuilder {
    /**
     * Default max retry num.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Default retry delay time.
     */
    private static final int RETRY_DELAY_MILLIS = 5 * 1000;

    /**
     * Default max retry after delay.
     */
    private static final int MAX_RETRY_AFTER_DELAY = 1 * 60 * 1000;

    /**
     * Default retry delay time unit.
     */
    private static final TimeUnit RETRY_TIME_UNIT = TimeUnit.MILLISECONDS;


    private OkHttpClient httpClient;

    private Request request;

    private WebSocketFaceListener socketFaceListener;

    private SocketHearBeat socketHearBeat;

    private RetrySocketReconnect retrySocketReconnect;


    /**
     * Copies a manager's current settings, so a chain started from newBuilder changes only what is
     * set, and create then updates that same manager.
     */
    WebSocketBuilder(WebSocketManger socketManger) {
        this.request = socketManger.mRequest;
        this.httpClient = socketManger.mHttpClient;
        this.socketFaceListener = socketManger.mWebSocketFacetListener;
        this.socketHearBeat = socketManger.mSocketHearBeat;
        this.retrySocketReconnect = socketManger.mRetrySocketReconnect;
    }

    /**
     * Used by WebSocketFace; the listener, heartbeat and retry handler start null.
     */
    WebSocketBuilder(@NotNull OkHttpClient httpClient, @NotNull Request request) {
        this.httpClient = httpClient;
        this.request = request;
    }

    public WebSocketBuilder() {

    }

    public WebSocketBuilder httpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public WebSocketBuilder request(Request request) {
        this.request = request;
        return this;
    }


    public WebSocketBuilder retryWhenLost(RetrySocketReconnect retrySocketReconnect) {
        this.retrySocketReconnect = retrySocketReconnect;
        return this;
    }

    public WebSocketBuilder hearBeat(SocketHearBeat hearBeat) {
        this.socketHearBeat = hearBeat;
        return this;
    }

    public WebSocketBuilder bindListener(@NotNull WebSocketFaceListener socketFaceListener) {
        this.socketFaceListener = socketFaceListener;
        return this;
    }

    /**
     * Throws before any manager is made when no listener is bound. The default retry handler is
     * stored in this builder, so repeated create calls share it.
     */
    public WebSocketManger create() {
        if (socketFaceListener == null) {
            throw new IllegalStateException("The web socket listener is require!");
        }
        if (retrySocketReconnect == null) {
            retrySocketReconnect = new RetrySocketReconnect(MAX_RETRY, RETRY_DELAY_MILLIS, MAX_RETRY_AFTER_DELAY, RETRY_TIME_UNIT);
        }
        return WebSocketManger.createManager(request, httpClient, socketFaceListener, retrySocketReconnect, socketHearBeat);
    }
}
