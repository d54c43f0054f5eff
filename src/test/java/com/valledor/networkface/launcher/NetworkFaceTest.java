package com.valledor.networkface.launcher;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.valledor.networkface.annotation.Cipher;
import com.valledor.networkface.base.BaseUrl;
import com.valledor.networkface.core.HttpConfigInfo;
import com.valledor.networkface.core.HttpRepositoryManager;
import com.valledor.networkface.core.socket.SocketHearBeat;
import com.valledor.networkface.core.socket.WebSocketFaceListener;
import com.valledor.networkface.core.socket.WebSocketManger;
import com.valledor.networkface.exception.handler.RetrySocketReconnect;
import com.valledor.networkface.exception.handler.RetryWithDelay;
import com.valledor.securityface.bean.AesKey;
import com.valledor.securityface.launcher.SecurityFace;

import io.reactivex.Observable;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import valledor.com.netbasestation.network.config.HttpConfiguration;
import valledor.com.netbasestation.network.glide.BlurTransformation;
import valledor.com.netbasestation.network.glide.CacheStrategy;
import valledor.com.netbasestation.network.glide.ImageConfigImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network library's calls beyond the SN check, against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFaceTest {
    /**
     * Two keys that share the IV string but differ in the key string, so a body encrypted under
     * one must fail to read under the other.
     */
    private static final AesKey KEY = new AesKey("0123456789abcdef0123456789abcdef", "fedcba9876543210");
    private static final AesKey OTHER_KEY = new AesKey("abcdef0123456789abcdef0123456789", "fedcba9876543210");
    /**
     * Static because ClassBaseUrl is handed to the library as a class, not an instance; a field
     * set by the test is the only way for it to see this run's server URL.
     */
    private static HttpUrl classBaseUrl;

    private final MockWebServer server = new MockWebServer();

    public interface EchoService {
        @Cipher(true)
        @POST("secure")
        Observable<Map<String, String>> secure(@Body Map<String, String> body);

        @POST("plain")
        Observable<Map<String, String>> plain(@Body Map<String, String> body);

        @GET("where")
        Observable<Map<String, String>> where();

        @Cipher(true)
        @PUT("secure")
        Call<Map<String, String>> put(@Body Map<String, String> body);
    }

    /**
     * Shape for obtainCacheService: the argument is the loader whose result is cached, and the
     * test counts how often it actually runs.
     */
    public interface Providers {
        Observable<List<String>> names(Observable<List<String>> loader);
    }

    public static class ClassBaseUrl implements BaseUrl {
        @Override
        public HttpUrl url() {
            return classBaseUrl;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        server.shutdown();
    }

    @Test
    public void cipherMethodSendsAndReadsAesWhileOthersStayPlain() throws Exception {
        // The config's key is what both encrypts the requests and decrypts the responses of the
        // @Cipher methods.
        EchoService service = NetworkFace.obtainRetrofitService(EchoService.class, HttpConfigInfo.builder()
                .with(RuntimeEnvironment.getApplication()).baseUrl(server.url("/cipher/")).cipher(KEY).build());
        // Responses are served in queue order: one encrypted with the right key, one plain, one
        // encrypted with the wrong key.
        server.enqueue(new MockResponse().setBody(encrypt(KEY, "{\"code\":\"100\"}")));
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        server.enqueue(new MockResponse().setBody(encrypt(OTHER_KEY, "{\"code\":\"100\"}")));

        service.secure(Collections.singletonMap("sn", "A1")).test().assertValue(Collections.singletonMap("code", "100"));
        String body = server.takeRequest().getBody().readUtf8();
        // A cipher body is a form field: "encrypt=" followed by URL-encoded Base64 ciphertext.
        assertTrue(body, body.startsWith("encrypt="));
        // substring(8) skips the 8 characters of "encrypt=", then URL decoding and Base64 decoding
        // recover the raw cipher bytes.
        byte[] sent = Base64.decode(URLDecoder.decode(body.substring(8), "UTF-8"), Base64.DEFAULT);
        // The bytes on the wire must differ from the JSON, yet decrypt back to it with the same
        // key.
        assertNotEquals("{\"sn\":\"A1\"}", new String(sent, StandardCharsets.UTF_8));
        assertEquals("{\"sn\":\"A1\"}", new String(SecurityFace.decryptByAES256CBC(bytes(KEY.getKey()), bytes(KEY.getIv()), sent), StandardCharsets.UTF_8));

        service.plain(Collections.singletonMap("sn", "A1")).test().assertValue(Collections.singletonMap("code", "200"));
        assertEquals("{\"sn\":\"A1\"}", server.takeRequest().getBody().readUtf8());

        // A response encrypted with another key does not decrypt.
        service.secure(Collections.singletonMap("sn", "A1")).test().assertError(IllegalStateException.class);
        // Drains the recorded request so later takeRequest calls line up with the next requests.
        server.takeRequest();

        // Cipher calls made before a plain call but run after it stay encrypted, and a PUT stays a PUT.
        Map<String, String> sn = Collections.singletonMap("sn", "A1");
        // Observables are cold and send only when subscribed, so the wire order is plain (324),
        // put (325), then secure (326). The queue holds the plain answer first and the two
        // encrypted ones after it.
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        server.enqueue(new MockResponse().setBody(encrypt(KEY, "{\"code\":\"100\"}")));
        server.enqueue(new MockResponse().setBody(encrypt(KEY, "{\"code\":\"100\"}")));
        // Built now, sent only at the subscribe on 326; its cipher marking must survive the plain
        // call made in between.
        Observable<Map<String, String>> secure = service.secure(sn);
        Call<Map<String, String>> put = service.put(sn);
        service.plain(sn).test().assertValue(Collections.singletonMap("code", "200"));
        assertEquals(Collections.singletonMap("code", "100"), put.execute().body());
        secure.test().assertValue(Collections.singletonMap("code", "100"));
        // Requests come back in send order, so the plain body is read first and then the PUT.
        assertEquals("{\"sn\":\"A1\"}", server.takeRequest().getBody().readUtf8());
        RecordedRequest sentPut = server.takeRequest();
        assertEquals("PUT", sentPut.getMethod());
        assertTrue(sentPut.getBody().readUtf8().startsWith("encrypt="));
        assertTrue(server.takeRequest().getBody().readUtf8().startsWith("encrypt="));

        // A new config for the same URL brings its own key.
        EchoService other = NetworkFace.obtainRetrofitService(EchoService.class, HttpConfigInfo.builder()
                .with(RuntimeEnvironment.getApplication()).baseUrl(server.url("/cipher/")).cipher(OTHER_KEY).build());
        // Only the new key decrypts this response, so a pass shows the second config did not reuse
        // the first one's key.
        server.enqueue(new MockResponse().setBody(encrypt(OTHER_KEY, "{\"code\":\"100\"}")));
        other.secure(sn).test().assertValue(Collections.singletonMap("code", "100"));
    }

    @Test
    public void obtainRetrofitServiceReachesEachGivenBaseUrl() throws Exception {
        // Set before the call so the class-based base URL resolves to this server.
        classBaseUrl = server.url("/class/");
        for (int i = 0; i < 3; i++) {
            // Each response tags its position, so every assertValue below shows that its own
            // request got the matching reply.
            server.enqueue(new MockResponse().setBody("{\"at\":\"" + i + "\"}"));
        }
        // The three overloads take an HttpUrl, a BaseUrl lambda and a BaseUrl class, and each must
        // join its own path with "where".
        NetworkFace.obtainRetrofitService(EchoService.class, server.url("/http/")).where().test().assertValue(Collections.singletonMap("at", "0"));
        NetworkFace.obtainRetrofitService(EchoService.class, () -> server.url("/base/")).where().test().assertValue(Collections.singletonMap("at", "1"));
        NetworkFace.obtainRetrofitService(EchoService.class, ClassBaseUrl.class).where().test().assertValue(Collections.singletonMap("at", "2"));
        assertEquals("/http/where", server.takeRequest().getPath());
        assertEquals("/base/where", server.takeRequest().getPath());
        assertEquals("/class/where", server.takeRequest().getPath());
    }

    @Test
    public void cacheServiceServesTheFirstLoadUntilClearAllCache() {
        Providers providers = NetworkFace.obtainCacheService(Providers.class);
        AtomicInteger loads = new AtomicInteger();
        // Each real load returns "load" plus the running count, so "load1", "load2" and "load3"
        // show exactly which calls reached the loader.
        Observable<List<String>> loader = Observable.fromCallable(() -> Collections.singletonList("load" + loads.incrementAndGet()));

        providers.names(loader).test().assertValue(Collections.singletonList("load1"));
        // The second call answers from the cache; the loader count stays 1.
        providers.names(loader).test().assertValue(Collections.singletonList("load1"));
        File[] files = new File(NetworkFace.getInstance().getTotalCacheFile(), "RxCache").listFiles();
        // One cached entry is written under the RxCache folder of the total cache directory.
        assertEquals(1, files.length);

        NetworkFace.clearAllCache();
        providers.names(loader).test().assertValue(Collections.singletonList("load2"));
        // clearAllCache forces a fresh load, and the loader has now run twice.
        assertEquals(2, loads.get());

        // After a restart, clearing before any cache service is obtained still evicts the disk.
        HttpConfigInfo.Builder restart = HttpConfigInfo.builder();
        // Rebuilds the HTTP setup as the app would on a new start, reusing the same cache
        // directory so the entry written by load2 is still on disk.
        new HttpConfiguration().applyHttpConfig(RuntimeEnvironment.getApplication(), restart);
        HttpRepositoryManager.getInstance().init(RuntimeEnvironment.getApplication(),
                restart.cacheFile(NetworkFace.getInstance().getTotalCacheFile()).build());
        NetworkFace.clearAllCache();
        // A fresh load3 shows the earlier clear also removed the entry on disk.
        providers.names(loader).test().assertValue(Collections.singletonList("load3"));
    }

    @Test
    public void webSocketTalksBeatsAndReconnectsAfterFailure() throws Exception {
        // Collects what the server receives; binary frames are stored as hex so they compare as
        // text.
        BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
        WebSocketListener serverSide = new WebSocketListener() {
            @Override
            public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                // Every new link gets one text frame and one binary frame, which the client
                // reports as "hello" and "0102".
                webSocket.send("hello");
                webSocket.send(ByteString.of((byte) 1, (byte) 2));
            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
                serverGot.add(text);
            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
                serverGot.add(bytes.hex());
            }

            @Override
            public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                // Answers late, so a new link opens before the old one's close completes.
                try {
                    // The delay is real time, so the client's next link is already up when this
                    // close completes.
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
                webSocket.close(code, null);
            }
        };
        // One upgrade each for the first connect, the retry reconnect and the manual reconnect.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        }
        BlockingQueue<String> clientGot = new LinkedBlockingQueue<>();
        // One retry 2 s after a failure, none after it, so a second failure would not reconnect.
        CountingRetry retry = new CountingRetry(1, 2, 0, TimeUnit.SECONDS);

        WebSocketManger manger = NetworkFace.obtainWebSocket("ws://127.0.0.1:" + server.getPort() + "/ws")
                .bindListener(new QueueListener(clientGot))
                .hearBeat(new SocketHearBeat("beat", 1))
                .retryWhenLost(retry)
                .create();
        // The URL uses the server's chosen port; connect returns true once the attempt is started.
        assertTrue(manger.connect());
        assertEquals("open", clientGot.poll(10, TimeUnit.SECONDS));
        assertEquals("hello", clientGot.poll(10, TimeUnit.SECONDS));
        assertEquals("0102", clientGot.poll(10, TimeUnit.SECONDS));
        assertTrue(manger.send("hi"));
        assertTrue(manger.send(ByteString.of((byte) 3)));
        assertEquals("hi", serverGot.poll(10, TimeUnit.SECONDS));
        assertEquals("03", serverGot.poll(10, TimeUnit.SECONDS));

        for (int beat = 0; beat < 2; beat++) {
            // Each virtual second fires one heartbeat, and the server sees "beat" each time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("beat", serverGot.poll(10, TimeUnit.SECONDS));
        }

        // The link fails under the manager.
        manger.getWebSocket().cancel();
        // A zero step only runs tasks already posted to the main looper while the failure callback
        // arrives on an OkHttp thread.
        idleUntil(Duration.ZERO, () -> retry.failures.get() == 1);
        assertEquals("failure", clientGot.poll(10, TimeUnit.SECONDS));
        // 1999 ms is one millisecond short of the 2 s retry delay; the sleep gives a stray early
        // connect time to reach the server before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());
        // The last millisecond reaches 2000 ms and the reconnect opens the second queued upgrade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("open", clientGot.poll(10, TimeUnit.SECONDS));
        assertEquals("hello", clientGot.poll(10, TimeUnit.SECONDS));
        assertEquals(2, server.getRequestCount());

        // The old link's late close leaves the reconnected link open.
        assertEquals("0102", clientGot.poll(10, TimeUnit.SECONDS));
        // The manual reconnect takes the third queued upgrade. The new link's events arrive before
        // "closed", because the server answers the old link's close 300 ms late.
        assertTrue(manger.reconnect());
        for (String event : new String[]{"open", "hello", "0102", "closed"}) {
            assertEquals(event, clientGot.poll(10, TimeUnit.SECONDS));
        }
        // Sending still works, so the late close of the old link was not taken as the loss of the
        // new one.
        assertTrue(manger.send("still"));
        assertEquals("still", serverGot.poll(10, TimeUnit.SECONDS));

        // A cancel by the user is not retried.
        manger.cancel();
        assertEquals("failure", clientGot.poll(10, TimeUnit.SECONDS));
        // Real time in which a wrongly scheduled retry could count a second failure.
        Thread.sleep(300);
        // Only the earlier dropped link ever reached the retry policy.
        assertEquals(1, retry.failures.get());
    }

    @Test
    public void secondConnectBeforeTheHandshakeCancelsTheFirstSocket() throws Exception {
        for (int i = 0; i < 2; i++) {
            // A 500 ms header delay keeps both handshakes pending, so the second connect starts
            // while the first is unfinished.
            server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            }).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        }
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        WebSocketManger manger = NetworkFace.obtainWebSocket("ws://127.0.0.1:" + server.getPort() + "/twice")
                .bindListener(new QueueListener(got)).create();
        assertTrue(manger.connect());
        assertTrue(manger.connect());
        // The first socket is reported as failed before the second one opens.
        assertEquals("failure", got.poll(10, TimeUnit.SECONDS));
        assertEquals("open", got.poll(10, TimeUnit.SECONDS));
        assertTrue(manger.isConnect());
        manger.cancel();
    }

    @Test
    public void retrySocketReconnectRetriesMaxRetriesThenMaxRetryAfterDelayTimes() throws Exception {
        for (int i = 0; i < 6; i++) {
            // More 404s than attempts, so an unexpected extra attempt would still get an answer
            // and show up in the count.
            server.enqueue(new MockResponse().setResponseCode(404));
        }
        // 1 retry 100 ms later, then 2 more retries 2 ms apart, then none.
        CountingRetry retry = new CountingRetry(1, 100, 2, TimeUnit.MILLISECONDS);
        NetworkFace.obtainWebSocket("ws://127.0.0.1:" + server.getPort() + "/lost")
                .bindListener(new WebSocketFaceListener()).retryWhenLost(retry).create().connect();

        // With this policy there are 4 attempts: the first connect and 3 retries, each refused
        // with 404. The 10 ms step moves the looper past the 100 ms and 2 ms delays.
        idleUntil(Duration.ofMillis(10), () -> retry.failures.get() == 4);
        // Ten more virtual seconds and a real pause prove no fifth attempt is ever scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        assertEquals(4, server.getRequestCount());
        assertEquals(4, retry.failures.get());
    }

    @Test
    public void retryWithDelayResubscribesMaxRetriesTimes() {
        AtomicInteger subscriptions = new AtomicInteger();
        Observable.error(new IllegalStateException("down"))
                .doOnSubscribe(d -> subscriptions.incrementAndGet())
                .retryWhen(new RetryWithDelay(2, 1, TimeUnit.MILLISECONDS))
                .test().awaitDone(5, TimeUnit.SECONDS).assertError(IllegalStateException.class);
        // With a limit of 2 retries there are 3 subscriptions: the first and two resubscribes,
        // after which the error passes through.
        assertEquals(3, subscriptions.get());
    }

    @Test
    public void imageLoaderLoadsThroughGlideAndClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG made with the JVM's ImageIO, served with an image content type.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        ImageView view = new ImageView(app);
        // A fixed 8x8 size gives Glide a target size without a real layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(8, 8));

        NetworkFace.imageLoader().loadImage(app, ImageConfigImpl.builder().url(server.url("/logo.png").toString())
                .imageView(view).cacheStrategy(CacheStrategy.NONE).blurValue(1).build());
        // Glide decodes on background threads; a zero step keeps running its posted main-thread
        // callbacks until the drawable is set.
        idleUntil(Duration.ZERO, () -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals("/logo.png", server.takeRequest().getPath());
        // The drawable keeps the source's 8 px width.
        assertEquals(8, view.getDrawable().getIntrinsicWidth());

        NetworkFace.imageLoader().clear(app, ImageConfigImpl.builder().imageView(view).build());
        // clear removes the drawable from the view at once.
        assertNull(view.getDrawable());
    }

    @Test
    public void blurTransformationSpreadsAnEdge() {
        Bitmap image = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 2; y++) {
                // The left four columns are black and the right four white, so the only edge lies
                // between x = 3 and x = 4.
                image.setPixel(x, y, x < 4 ? Color.BLACK : Color.WHITE);
            }
        }
        // BitmapPoolAdapter is a pool that keeps nothing, so the input bitmap is not taken for
        // reuse.
        Bitmap blurred = new BlurTransformation(1).transform(RuntimeEnvironment.getApplication(),
                BitmapResource.obtain(image, new BitmapPoolAdapter()), 8, 2).get();
        int left = Color.red(blurred.getPixel(3, 0));
        int right = Color.red(blurred.getPixel(4, 0));
        // Across the edge the red values rise strictly from black to white while staying inside
        // the range, so both edge pixels were mixed.
        assertTrue(left > 0 && left < right && right < 255);
        // The outer columns keep their colours, so a blur value of 1 reaches only near the edge.
        assertEquals(0, Color.red(blurred.getPixel(0, 1)));
        assertEquals(255, Color.red(blurred.getPixel(7, 1)));
        // Both rows were identical before, so the blur must leave them identical.
        assertEquals(blurred.getPixel(3, 0), blurred.getPixel(3, 1));
    }

    /**
     * Polls up to 1000 times with a 10 ms real sleep, about 10 s in all. Each pass advances the
     * main looper by step, and the final assert fails the test on timeout.
     */
    private static void idleUntil(Duration step, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Produces a server body in the format the cipher responses use: Base64 text with DEFAULT
     * flags over AES-256-CBC output.
     */
    private static String encrypt(AesKey key, String text) {
        return Base64.encodeToString(SecurityFace.encryptByAES256CBC(bytes(key.getKey()), bytes(key.getIv()),
                text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    private static byte[] bytes(String text) {
        // The key and IV strings are used as their ASCII bytes, the same on the encrypt and
        // decrypt sides.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Counts every failure the retry policy receives; the count goes up after super so the real
     * retry is already scheduled.
     */
    static class CountingRetry extends RetrySocketReconnect {
        final AtomicInteger failures = new AtomicInteger();

        CountingRetry(int maxRetries, int retryDelay, int maxRetryAfterDelay, TimeUnit retryTimeUnit) {
            super(maxRetries, retryDelay, maxRetryAfterDelay, retryTimeUnit);
        }

        @Override
        public void onFailure(@NotNull WebSocketManger socketManger) {
            super.onFailure(socketManger);
            failures.incrementAndGet();
        }
    }

    /**
     * Turns each socket event into a string on one queue: "open", the text, the hex of binary
     * data, "closed" or "failure". A test can then read the full event order.
     */
    static class QueueListener extends WebSocketFaceListener {
        private final BlockingQueue<String> got;

        QueueListener(BlockingQueue<String> got) {
            this.got = got;
        }

        @Override
        public void onConnect(@NotNull WebSocket webSocket, @NotNull Response response) {
            got.add("open");
        }

        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
            got.add(text);
        }

        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
            got.add(bytes.hex());
        }

        @Override
        public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
            got.add("closed");
        }

        @Override
        public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable throwable, @Nullable Response response) {
            got.add("failure");
        }
    }
}
