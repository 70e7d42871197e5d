// Stand-in for the analytics server: the collector behind AresConfiguration's upload,
// vehicle-status and strategy URLs, and behind the strategy reply of key-server op 110.
//
// A small HTTP server on 127.0.0.1 (a free port). POST to a path ending in "/uploadStrategy" is a
// strategy request of the analytics library (see com.quariria.stubs.ares.AresLibrary); it is kept.
// POST to any other path is a batch of records: {"app_id","guid",...,"records":[{"type":N,
// "msg_id":"...","data":"<record>"}]}. A record is the event JSON, or, as the SDK sends it,
// EncryptedModel JSON {"msg_id","data":"<cipher>"}, which the server opens with the cipher the SDK
// gives the analytics SDK (AresInit: the SDK's request cipher, com.quariria.key.security.Resolver).
// Each event is kept with the path it came to and the batch it came in. Both are answered
// {"code":0,"msg":"success"}.
package com.quariria.stubs.analytics;

import com.quariria.key.security.Resolver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class AnalyticsServer {

    /** Paths as in the SDK's AresConstants. */
    public static final String COLLECT_PATH = "/analysis/apis/v3/collect";
    public static final String STRATEGY_PATH = "/analysis/apis/v3/uploadStrategy";

    /** One event as the server received it. */
    public static final class Event {
        public final String path;
        public final int type;
        public final String msgId;
        /** The event (AnalyticsModel fields: event_id, event_param, user_id, vin, ...). */
        public final JSONObject body;
        /** The batch it came in (app_id, guid, device, values). */
        public final JSONObject batch;

        Event(String path, int type, String msgId, JSONObject body, JSONObject batch) {
            this.path = path;
            this.type = type;
            this.msgId = msgId;
            this.body = body;
            this.batch = batch;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final List<JSONObject> strategyRequests = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on 127.0.0.1 at a free port; returns the base URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "analytics-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String collectUrl() {
        return baseUrl() + COLLECT_PATH;
    }

    public String strategyUrl() {
        return baseUrl() + STRATEGY_PATH;
    }

    public synchronized void stop() {
        if (null != server) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Waits up to timeoutMs for an event that matches; null when none came. */
    public Event awaitEvent(Predicate<Event> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (true) {
                for (Event event : events) {
                    if (match.test(event)) {
                        return event;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                events.wait(left);
            }
        }
    }

    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Waits up to timeoutMs for the count-th strategy request; null when it did not come. */
    public JSONObject awaitStrategyRequest(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (strategyRequests) {
            while (strategyRequests.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                strategyRequests.wait(left);
            }
            return strategyRequests.get(count - 1);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "{}");
                return;
            }
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            if (path.endsWith("/uploadStrategy")) {
                synchronized (strategyRequests) {
                    strategyRequests.add(body);
                    strategyRequests.notifyAll();
                }
            } else {
                collect(path, body);
            }
            answer = new JSONObject().put("code", 0).put("msg", "success");
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 1).put("msg", "bad request: " + e.getMessage());
            } catch (Exception ignored) {
                // put with a string value does not fail
            }
        }
        send(exchange, 200, answer.toString());
    }

    private void collect(String path, JSONObject batch) throws Exception {
        JSONArray records = batch.getJSONArray("records");
        List<Event> received = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONObject data = new JSONObject(record.getString("data"));
            if (!data.has("type") && data.has("data")) {
                data = new JSONObject(Resolver.getInstance().decrypt(data.getString("data")));
            }
            received.add(new Event(path, record.getInt("type"), record.optString("msg_id"), data, batch));
        }
        synchronized (events) {
            events.addAll(received);
            events.notifyAll();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
