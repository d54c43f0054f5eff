package com.valledor.networkface.core.socket;

import com.valledor.networkface.exception.handler.RetrySocketReconnect;
import com.valledor.networkface.launcher.NetworkFace;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * The role of a combination {@link OkHttpClient},{@link Request},{@link WebSocketListener}.
 *
 * Note to form socket connection.
 *
 * @see com.valledor.networkface.launcher.NetworkFace
 * </p>
 */
public final class WebSocketManger implements IWebSocketManger {
    private static final String DEFAULT_CLOSE_TEXT = "WebSocketManger::Closed web socket";
    /**
     * 1000 is the normal-closure status code defined by the WebSocket standard.
     */
    private static final int DEFAULT_CLOSE_CODE = 1000;

    private volatile WebSocket mWebSocket;
    /**
     * Set true only in onOpen. It is cleared by disconnect, reconnect, cancel, onClosed and
     * onFailure, so it stays false while a handshake is pending. Volatile, as the listener sets it
     * on OkHttp's threads.
     */
    private volatile boolean isConnect = false;

    @NotNull Request mRequest;
    @NotNull OkHttpClient mHttpClient;
    @NotNull private WebSocketListener mWebSocketListener;

    @NotNull
    WebSocketFaceListener mWebSocketFacetListener;
    @Nullable
    RetrySocketReconnect mRetrySocketReconnect;
    @Nullable
    SocketHearBeat mSocketHearBeat;

    /**
     * Save the link instance of the socket to prevent repeated creation of the same parameters.
     */
    private static ConcurrentHashMap<Request, WebSocketManger> socketMangerHashMap;
    /**
     * Same as {@link WebSocketManger#socketMangerHashMap}.
     */
    private static ConcurrentHashMap<Request, WebSocketListener> socketListenerHashMap;

    /**
     * Keeps one manager per Request. A second call with the same Request updates the cached
     * manager instead of creating one. Static synchronized, so the lazy map setup and lookup run
     * under the class lock.
     */
    static synchronized WebSocketManger createManager(@NotNull Request request,
                                                      @NotNull OkHttpClient httpClient,
                                                      @NotNull WebSocketFaceListener socketFaceListener,
                                                      @Nullable RetrySocketReconnect retrySocketReconnect,
                                                      @Nullable SocketHearBeat hearBeat) {
        WebSocketManger webSocketManger;
        // Both maps are created together, before any constructor runs, because the constructor
        // reads socketListenerHashMap through obtainSocketListener.
        if (socketMangerHashMap == null) {
            socketMangerHashMap = new ConcurrentHashMap<>(16);
            socketListenerHashMap = new ConcurrentHashMap<>(16);
        }
        webSocketManger = socketMangerHashMap.get(request);
        if (webSocketManger == null) {
            webSocketManger = new WebSocketManger(request, httpClient, socketFaceListener, retrySocketReconnect, hearBeat);
            socketMangerHashMap.put(request, webSocketManger);
        } else {
            webSocketManger.newBuild(
                    request,
                    httpClient,
                    socketFaceListener,
                    retrySocketReconnect,
                    hearBeat
            );
            // Reconnect with the new parameters if already connected.
            if (webSocketManger.isConnect()) {
                webSocketManger.reconnect();
            }
        }
        return webSocketManger;
    }

    private WebSocketManger(@NotNull Request request,
                            @NotNull OkHttpClient httpClient,
                            @NotNull WebSocketFaceListener socketFaceListener,
                            @Nullable RetrySocketReconnect retrySocketReconnect,
                            @Nullable SocketHearBeat hearBeat) {
        this.mRequest = request;
        this.mHttpClient = httpClient;
        // The listener is cached per Request and bound to the manager that first created it. Its
        // callbacks read this manager's fields at call time, so later newBuild changes reach it.
        this.mWebSocketListener = obtainSocketListener(request);
        this.mWebSocketFacetListener = socketFaceListener;
        this.mSocketHearBeat = hearBeat;
        this.mRetrySocketReconnect = retrySocketReconnect;
    }

    /**
     * Get a manager builder.
     */
    public WebSocketBuilder newBuilder() {
        return new WebSocketBuilder(this);
    }

    /**
     * Update the parameters of an existing manager.
     */
    private void newBuild(@NotNull Request request,
                          @NotNull OkHttpClient httpClient,
                          @NotNull WebSocketFaceListener socketFaceListener,
                          @Nullable RetrySocketReconnect retrySocketReconnect,
                          @Nullable SocketHearBeat hearBeat) {
        if (mRequest != request) {
            mRequest = request;
        }
        if (mHttpClient != httpClient) {
            mHttpClient = httpClient;
        }
        // For an unchanged Request this returns the cached listener. For a new Request it creates
        // one bound to this manager.
        mWebSocketListener = obtainSocketListener(request);
        if (mWebSocketFacetListener != socketFaceListener) {
            mWebSocketFacetListener = socketFaceListener;
        }
        if (mSocketHearBeat != hearBeat) {
            mSocketHearBeat = hearBeat;
        }
        if (mRetrySocketReconnect != retrySocketReconnect) {
            mRetrySocketReconnect = retrySocketReconnect;
        }
    }

    /**
     * Connect web socket.
     */
    @Override
    public boolean connect() {
        NetworkFace.logger.i("NetworkFace::", "WebSocketManger::connect()::Connect web socket");
        // Returns true once the socket is requested, not when it opens. A call made before onOpen
        // fires creates another socket and replaces mWebSocket; the replaced one is cancelled.
        if (!isConnect()) {
            WebSocket previous = mWebSocket;
            mWebSocket = mHttpClient.newWebSocket(
                    mRequest, mWebSocketListener
            );
            if (previous != null) previous.cancel();
        } else {
            NetworkFace.logger.e("NetworkFace::", "WebSocketManger::connect()::The web socket is connected");
            return false;
        }
        return true;
    }

    /**
     * Disconnect web socket.
     *
     * @param code   Close code.
     * @param reason Close reason, or {@link #DEFAULT_CLOSE_TEXT} if null.
     * @return Close result.
     */
    @Override
    public boolean disconnect(int code, @Nullable String reason) {
        NetworkFace.logger.i("NetworkFace::", "WebSocketManger::disconnect()::Closed web socket");
        boolean close;
        if (isConnect()) {
            // The flag is cleared before closing, so send() and cancel() return at once from here
            // on. onClosing and onClosed still arrive through the listener for the old socket.
            isConnect = false;
            // OkHttp's close returns false when the socket is already closing or closed.
            close = mWebSocket.close(code, reason == null ? DEFAULT_CLOSE_TEXT : reason);
            mWebSocket = null;
        } else {
            NetworkFace.logger.e("NetworkFace::", "WebSocketManger::disconnect()::The web socket not connected");
            return false;
        }
        return close;
    }

    /**
     * Reconnect.
     *
     * @return Connect result.
     */
    @Override
    public boolean reconnect() {
        if (isConnect()) {
            disconnect(DEFAULT_CLOSE_CODE, DEFAULT_CLOSE_TEXT);
        } else {
            NetworkFace.logger.d("NetworkFace::", "WebSocketManger::reconnect()::The web socket not connected");
        }
        // connect() runs even when no link was open, so reconnect also serves as a first connect.
        isConnect = false;
        NetworkFace.logger.i("NetworkFace::", "WebSocketManger::reconnect()::Reconnected web socket");
        return connect();
    }

    /**
     * Cancel web socket.
     * <ul>
     *     <li>Immediately breaks the connection.
     * </ul>
     */
    @Override
    public void cancel() {
        if (isConnect()) {
            NetworkFace.logger.i("NetworkFace::", "WebSocketManger::cancel()::Canceled web socket");
            // The link is dropped as in disconnect, so the onFailure this cancel causes stops the
            // heartbeat but does not hand the link to the retry handler.
            isConnect = false;
            mWebSocket.cancel();
            mWebSocket = null;
        } else {
            NetworkFace.logger.e("NetworkFace::", "WebSocketManger::cancel()::The web socket not connected");
        }
    }

    /**
     * Send a text message.
     *
     * @param text common string.
     * @return Send status.
     * <ul>
     *     <li>{@code true} success.
     *     <li>{@code false} failure.
     * </ul>
     */
    @Override
    public boolean send(String text) {
        if (isConnect()) {
            NetworkFace.logger.i("NetworkFace::", "WebSocketManger::send(String)::Send web socket message--text:" + text);
            // OkHttp returns true when the message is queued, not when it is delivered. It returns
            // false once the socket is closing or its outgoing queue is full.
            return mWebSocket.send(text);
        } else {
            NetworkFace.logger.e("NetworkFace::", "WebSocketManger::send(String)::The web socket not connected--text:" + text);
            return false;
        }
    }

    /**
     * Send a binary message.
     *
     * @param bytes {@link ByteString}.
     * @return Send status.
     * <ul>
     *     <li>{@code true} success.
     *     <li>{@code false} failure.
     * </ul>
     */
    @Override
    public boolean send(ByteString bytes) {
        if (isConnect()) {
            NetworkFace.logger.i("NetworkFace::", "WebSocketManger::send(ByteString)::Send web socket message--binary:" + bytes);
            return mWebSocket.send(bytes);
        } else {
            NetworkFace.logger.e("NetworkFace::", "WebSocketManger::send(ByteString)::The web socket not connected--binary:" + bytes);
            return false;
        }
    }

    /**
     * Check the connection status.
     */
    @Override
    public boolean isConnect() {
        // Both conditions are needed. The flag follows the listener callbacks, while mWebSocket
        // follows connect and disconnect.
        return isConnect && mWebSocket != null;
    }

    /**
     * There is one listener per Request, shared through the static map, so a manager rebuilt for
     * the same Request keeps its listener.
     */
    private WebSocketListener obtainSocketListener(@NotNull Request request) {
        WebSocketListener listener = socketListenerHashMap.get(request);
        if (listener == null) {
            listener = new WebSocketListener() {
                @Override
                public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                    super.onOpen(webSocket, response);
                    isConnect = true;
                    NetworkFace.logger.i("NetworkFace::", "WebSocketManger::WebSocketListener::onOpen" +
                            "::webSocket:" + webSocket + ",Response:" + response.toString());

                    if (mSocketHearBeat != null) {
                        // Removing the pending beat before adding it keeps a single heartbeat loop
                        // when a link opens again.
                        mSocketHearBeat.removeHearBeatRunnable();
                        mSocketHearBeat.addHearBeatRunnable(WebSocketManger.this, mRetrySocketReconnect);
                    }

                    if (mRetrySocketReconnect != null) {
                        // Called on every successful open, including those reached through a
                        // retry.
                        mRetrySocketReconnect.restore();
                    }

                    mWebSocketFacetListener.onConnect(webSocket, response);
                }

                @Override
                public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
                    super.onMessage(webSocket, text);
                    NetworkFace.logger.i("NetworkFace::", "WebSocketManger::WebSocketListener::onMessage(String)" +
                            "::webSocket:" + webSocket + ",Message:" + text);
                    mWebSocketFacetListener.onMessage(webSocket, text);
                }

                @Override
                public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
                    super.onMessage(webSocket, bytes);
                    NetworkFace.logger.i("NetworkFace::", "WebSocketManger::WebSocketListener::onMessage(ByteString)" +
                            "::webSocket:" + webSocket + ",Message:" + bytes);
                    mWebSocketFacetListener.onMessage(webSocket, bytes);
                }

                @Override
                public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                    super.onClosing(webSocket, code, reason);
                    NetworkFace.logger.i("NetworkFace::", "WebSocketManger::WebSocketListener::onClosing" +
                            "::webSocket:" + webSocket + ",code:" + code + ",reason:" + reason);
                    // A socket that connect has since replaced leaves the current link alone.
                    boolean replaced = mWebSocket != null && mWebSocket != webSocket;
                    if (mSocketHearBeat != null && !replaced) {
                        // Stops the heartbeat and the retry handler as soon as closing starts, so
                        // neither acts on a link that is shutting down.
                        mSocketHearBeat.removeHearBeatRunnable();
                    }
                    if (mRetrySocketReconnect != null && !replaced) {
                        mRetrySocketReconnect.cancel();
                    }

                    mWebSocketFacetListener.onClosing(webSocket, code, reason);
                }

                @Override
                public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                    super.onClosed(webSocket, code, reason);
                    // Cleared only at onClosed, so isConnect() can still be true between onClosing
                    // and here. A socket that connect has since replaced leaves the flag alone.
                    if (mWebSocket == webSocket) isConnect = false;
                    NetworkFace.logger.i("NetworkFace::", "WebSocketManger::WebSocketListener::onClosed" +
                            "::webSocket:" + webSocket + ",code:" + code + ",reason:" + reason);

                    mWebSocketFacetListener.onClosed(webSocket, code, reason);
                }

                @Override
                public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
                    super.onFailure(webSocket, t, response);
                    // As in onClosing, a replaced socket leaves the current link alone.
                    boolean replaced = mWebSocket != null && mWebSocket != webSocket;
                    if (!replaced) isConnect = false;
                    NetworkFace.logger.e("NetworkFace::", "WebSocketManger::WebSocketListener::onFailure" +
                            "::webSocket:" + webSocket + ",Throwable:" + t);
                    NetworkFace.logger.e("NetworkFace::", t);

                    // The app listener sees the failure before the heartbeat is stopped and the
                    // retry handler is invoked.
                    mWebSocketFacetListener.onFailure(webSocket, t, response);
                    if (mSocketHearBeat != null && !replaced) {
                        mSocketHearBeat.removeHearBeatRunnable();
                    }

                    if (mRetrySocketReconnect != null && mWebSocket == webSocket) {
                        // The retry handler receives the manager itself, so it acts on this
                        // manager's current Request and client. A socket dropped by disconnect or
                        // cancel is not retried.
                        mRetrySocketReconnect.onFailure(WebSocketManger.this);
                    }
                }
            };
            socketListenerHashMap.put(request, listener);
        }
        return listener;
    }


    /**
     * Get {@link OkHttpClient}.
     */
    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Get {@link Request}.
     */
    public Request getRequest() {
        return mRequest;
    }


    /**
     * Get {@link WebSocket}.
     */
    public WebSocket getWebSocket() {
        // Null before the first connect and after disconnect or cancel.
        return mWebSocket;
    }

    /**
     * Get {@link WebSocketListener}
     */
    public WebSocketListener getWebSocketListener() {
        return mWebSocketListener;
    }


    /**
     * Get {@link WebSocketFaceListener}.
     */
    public WebSocketFaceListener getWebSocketFacetListener() {
        return mWebSocketFacetListener;
    }

    /**
     * Get {@link SocketHearBeat}.
     */
    public SocketHearBeat getSocketHearBeat() {
        return mSocketHearBeat;
    }
}
