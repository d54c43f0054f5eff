package valledor.com.netbasestation.host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (host, not the real service): the SN check server that IceService.checkUploadInfo asks.
 * A JDK HTTP server on 127.0.0.1 at a free port. GET api/check reads the headers sn and uid and
 * expects Time (a number, the client's clock in ms); it answers in the BaseResponse form from its
 * own list of known serial/UID pairs: code 100 with the pair when known, 200 when not, 202 when a
 * header is missing or Time is not a number.
 */
public class SnCheckServer {

    private final HttpServer server;
    private final Map<String, String> uidBySn = new ConcurrentHashMap<>();

    private SnCheckServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1, at the given port or at a free one when it is 0. */
    public static SnCheckServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SnCheckServer snCheckServer = new SnCheckServer(http);
        http.createContext("/api/check", snCheckServer::check);
        http.start();
        return snCheckServer;
    }

    /**
     * Starts the server where the app will look for it: at the port of the address in the system
     * property ice.base.api (which Api.BASE_API takes when the app starts), or, when that is not
     * set, at a free port whose address is then put into the property.
     */
    public static SnCheckServer startForApi() throws IOException {
        String api = System.getProperty("ice.base.api");
        if (api != null) {
            return start(new URL(api).getPort());
        }
        SnCheckServer snCheckServer = start(0);
        System.setProperty("ice.base.api", snCheckServer.url());
        return snCheckServer;
    }

    /** Adds a device the server knows. */
    public SnCheckServer know(String sn, String uid) {
        uidBySn.put(sn, uid);
        return this;
    }

    /** The base address, ending in '/', as Api.BASE_API takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        Headers headers = exchange.getRequestHeaders();
        String sn = headers.getFirst("sn");
        String uid = headers.getFirst("uid");
        String time = headers.getFirst("Time");
        if (sn == null || uid == null || time == null || !time.matches("\\d+")) {
            body.addProperty("code", 202);
            body.addProperty("msg", "Missing or wrong parameter");
        } else if (uid.equals(uidBySn.get(sn))) {
            body.addProperty("code", 100);
            body.addProperty("msg", "OK");
            JsonObject data = new JsonObject();
            data.addProperty("sn", sn);
            data.addProperty("uid", uid);
            body.add("data", data);
        } else {
            body.addProperty("code", 200);
            body.addProperty("msg", "Device not found: " + sn);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
