/*
 * Declares the socket operations a manager exposes; each boolean result reports whether the call
 * was carried out.
 */
package com.valledor.networkface.core.socket;

import okio.ByteString;

import org.jetbrains.annotations.Nullable;

public interface IWebSocketManger {
    boolean connect();

    boolean disconnect( int code, @Nullable String reason);

    boolean reconnect();

    void cancel();

    boolean send(String text);

    boolean send(ByteString bytes);

    boolean isConnect();
}
