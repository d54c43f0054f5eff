/*
 * Checks that a heartbeat started on a manager that never connected hands the link to its
 * RetrySocketReconnect, which then opens it against a local MockWebServer. Robolectric's main
 * looper is advanced by hand to step the timers. A latch in the client listener marks the open.
 * The server's request count shows exactly when the connection attempt happens. The server side
 * only answers closes, so the disconnect at the end completes.
 */
package com.valledor.networkface.core.socket;

import android.os.Looper;

import com.valledor.networkface.exception.handler.RetrySocketReconnect;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketHearBeatTest {

    @Test
    public void failedBeatHandsTheLinkToReconnect() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system choose a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                // Echoes the peer's close code so the client's close handshake finishes.
                webSocket.close(code, null);
            }
        }));
        CountDownLatch opened = new CountDownLatch(1);
        RetrySocketReconnect retry = new RetrySocketReconnect(3, 2);
        WebSocketManger manger = new WebSocketBuilder().httpClient(new OkHttpClient())
                .request(new Request.Builder().url(server.url("/beat")).build())
                .bindListener(new WebSocketFaceListener() {
                    @Override
                    public void onConnect(@NotNull WebSocket webSocket, @NotNull Response response) {
                        opened.countDown();
                    }
                }).retryWhenLost(retry).create();

        // Not connected, so the first beat cannot be sent; the reconnect follows 2 s later.
        new SocketHearBeat("beat", 1).addHearBeatRunnable(manger, retry);
        // The assertions expect the first beat at 1 s and the reconnect 2 s after it, so 2999 ms
        // stops one millisecond short of the 3000 ms attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        // Real time for any connection a background thread might have started, so the zero count
        // below proves nothing went out early.
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
        // The last millisecond reaches 3000 ms and releases the delayed reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        assertEquals(1, server.getRequestCount());
        // 1000 is the WebSocket normal-closure code.
        manger.disconnect(1000, null);
        server.shutdown();
    }
}
