// Stand-in for the Quariria key server (the "KS" of the SDK's jobs): the business back end behind
// QuaririaInitConfiguration's base URL, which issues SDK tokens, keys, shares and profiles.
//
// A small HTTP server on 127.0.0.1 (a free port) serving POST <base URL><path>, path
// "/v3/quariria/business_operation" unless given. Each request is the SDK's
// {"operation":"NN","parameters":"<Resolver-encrypted JSON>","publicData":...}; the server decrypts
// the parameters with the SDK's own request cipher (com.quariria.key.security.Resolver), hands them
// to the handler registered for the operation code, and answers as CommonJsonCallback and
// SimpleResponse read it: {"code":0,"msg":"...","data":{"resData":"<Resolver-encrypted JSON>"}},
// or {"code":<error>,"msg":"..."}; an SDK token travels in the Authorization header. Every answer
// comes from the state the server keeps (KeyServerState); handlers for more operations are added
// with register(code, handler) (see InitOperations for 00, 102 and 110).
package com.quariria.stubs.keyserver;

import com.quariria.key.security.Resolver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class KeyServer {

    public static final String DEFAULT_PATH = "/v3/quariria/business_operation";

    /** Error codes of the SDK (QuaririaErrorCode) that the server answers with. */
    public static final int NO_PERMISSION = 1004;
    public static final int TEE_ID_NOT_MATCH = 1006;
    public static final int INVALID_INPUT = 3000;
    public static final int INVALID_SERVICE = 3003;
    public static final int MOBILE_NUMBER_CHANGED = 4002;

    /** One operation of the key server. */
    public interface Operation {
        Reply handle(Call call) throws Exception;
    }

    /** A request as the handler sees it. */
    public static final class Call {
        public final String operation;
        /** The decrypted parameters ({} when the SDK sent none). */
        public final JSONObject parameters;
        public final JSONObject publicData;
        private final Map<String, String> headers;
        public final KeyServerState state;

        Call(String operation, JSONObject parameters, JSONObject publicData, Map<String, String> headers,
             KeyServerState state) {
            this.operation = operation;
            this.parameters = parameters;
            this.publicData = publicData;
            this.headers = headers;
            this.state = state;
        }

        public String header(String name) {
            String value = headers.get(name.toLowerCase(Locale.ROOT));
            return null == value ? "" : value;
        }

        /** The user whose SDK token came in the Authorization header, or null. */
        public KeyServerState.User tokenUser() {
            return state.userOfToken(header("Authorization"));
        }
    }

    /** An answer: code 0 with optional data (encrypted into resData), or an error code and message. */
    public static final class Reply {
        final int code;
        final String msg;
        final Object resData;
        final Map<String, String> headers = new ConcurrentHashMap<>();

        private Reply(int code, String msg, Object resData) {
            this.code = code;
            this.msg = msg;
            this.resData = resData;
        }

        public static Reply ok(Object resData) {
            return new Reply(0, "success", resData);
        }

        public static Reply error(int code, String msg) {
            return new Reply(code, msg, null);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final Map<String, Operation> operations = new ConcurrentHashMap<>();
    private final KeyServerState state = new KeyServerState();
    private final String path;
    private HttpServer server;
    private ExecutorService executor;

    public KeyServer() {
        this(DEFAULT_PATH);
    }

    public KeyServer(String path) {
        this.path = path;
        InitOperations.registerAll(this);
        KeyOperations.registerAll(this);
        VehicleOperations.registerAll(this);
        NfcOperations.registerAll(this);
        ProfileOperations.registerAll(this);
        CalibrationOperations.registerAll(this);
    }

    public KeyServer register(String operation, Operation handler) {
        operations.put(operation, handler);
        return this;
    }

    public KeyServerState state() {
        return state;
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL to give QuaririaInitConfiguration. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "key-server");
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

    public synchronized void stop() {
        if (null != server) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        if (!"POST".equals(exchange.getRequestMethod()) || !path.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{}", null);
            return;
        }
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String operation = body.optString("operation");
            Map<String, String> headers = new ConcurrentHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> {
                if (!values.isEmpty()) {
                    headers.put(name.toLowerCase(Locale.ROOT), values.get(0));
                }
            });
            String clear = Resolver.getInstance().decrypt(body.optString("parameters"));
            JSONObject parameters = clear.isEmpty() ? new JSONObject() : new JSONObject(clear);
            JSONObject publicData = body.optJSONObject("publicData");
            Operation handler = operations.get(operation);
            reply = null == handler
                    ? Reply.error(INVALID_SERVICE, "unknown operation " + operation)
                    : handler.handle(new Call(operation, parameters,
                    null == publicData ? new JSONObject() : publicData, headers, state));
        } catch (Exception e) {
            reply = Reply.error(INVALID_INPUT, "bad request: " + e.getMessage());
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", reply.code).put("msg", reply.msg);
            if (null != reply.resData) {
                answer.put("data", new JSONObject().put("resData",
                        Resolver.getInstance().encrypt(reply.resData.toString())));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString(), reply.headers);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int status, String body, Map<String, String> headers)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (null != headers) {
            headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
