/*
 * Stand-in for the SDK's backend server (not available here), listening on loopback at the port
 * of the base URL that the SDK settings give. It verifies channel logins at both Xiaomi paths
 * (uid, session and appId are required; the token is made from them) and creates orders (the
 * amount must be above 0; each order gets a new pritatixNo, and each order request is kept in
 * orders). Requests and answers are JSON.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class SdkBackendServer {
    private static final Gson GSON = new Gson();
    private static final AtomicLong ORDERS = new AtomicLong();
    public static final List<Map<?, ?>> orders = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private SdkBackendServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(baseUrl).getPort()), 0);
        server.createContext("/channel/xiaomi.do", SdkBackendServer::verifyLogin);
        server.createContext("/sdk/channelSafe/xiaomi", SdkBackendServer::verifyLogin);
        server.createContext("/sdk/order/create", SdkBackendServer::createOrder);
        server.start();
    }

    private static void verifyLogin(HttpExchange exchange) throws IOException {
        Map<?, ?> request = read(exchange);
        String uid = text(request, "uid");
        String session = text(request, "session");
        String appId = text(request, "appId");
        if (uid.isEmpty() || session.isEmpty() || appId.isEmpty()) {
            reply(exchange, "0", "uid, session and appId are required", null, null);
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + ":" + uid + ":" + session).getBytes(StandardCharsets.UTF_8));
            reply(exchange, "1", "verified", "token", String.format("%064x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void createOrder(HttpExchange exchange) throws IOException {
        Map<?, ?> request = read(exchange);
        orders.add(request);
        long amount;
        try {
            amount = Long.parseLong(text(request, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            reply(exchange, "0", "amount must be above 0", null, null);
        } else {
            reply(exchange, "1", "order created", "pritatixNo", "PX" + System.currentTimeMillis() + ORDERS.incrementAndGet());
        }
    }

    private static Map<?, ?> read(HttpExchange exchange) throws IOException {
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<?, ?> request = GSON.fromJson(body, Map.class);
            return request == null ? new HashMap<>() : request;
        }
    }

    private static String text(Map<?, ?> request, String key) {
        Object value = request.get(key);
        return value == null ? "" : value.toString().trim();
    }

    private static void reply(HttpExchange exchange, String status, String msg, String key, String value) throws IOException {
        Map<String, String> answer = new HashMap<>();
        answer.put("status", status);
        answer.put("msg", msg);
        if (key != null) {
            answer.put(key, value);
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
