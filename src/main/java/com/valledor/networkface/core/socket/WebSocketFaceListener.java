package com.valledor.networkface.core.socket;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 *     Same as {@link okhttp3.WebSocketListener}
 * </p>
 */
public class WebSocketFaceListener {
    /**
     * Socket connected.
     *
     * @param webSocket {@link WebSocket}
     * @param response  {@link Response}.
     */
    public void onConnect(@NotNull WebSocket webSocket, @NotNull Response response) {
    }

    /**
     * A data packet was received from the server.
     *
     * @param webSocket {@link WebSocket}.
     * @param text      Data packet of string type.
     */
    public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
    }

    /**
     * A data packet was received from the server.
     *
     * @param webSocket {@link WebSocket}.
     * @param bytes     Data packet of {@link ByteString} type.
     */
    public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
    }

    /**
     * The socket link is closing.
     *
     * @param webSocket {@link WebSocket}.
     * @param code      The code of socket link is broken.
     * @param reason    The reason of socket link is broken.
     */
    public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
    }

    /**
     * Socket disconnection.
     *
     * @param webSocket {@link WebSocket}.
     * @param code      The code of socket link is broken.
     * @param reason    The reason of socket link is broken.
     */
    public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
    }

    /**
     * Socket fail.
     *
     * @param webSocket {@link WebSocket}.
     * @param throwable The cause of the failure.
     * @param response  {@link Response}.
     */
    public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable throwable, @Nullable Response response) {
    }
}
