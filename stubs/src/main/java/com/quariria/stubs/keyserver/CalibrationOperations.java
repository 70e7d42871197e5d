// Part of the key-server stand-in (see KeyServer): BLE positioning calibration, answered from
// CalibrationState. The caller (SDK token) must hold a usable key of a registered car.
//   50  BleMatchRequest  vin, brand, model (bleVersion) -> {"signalVal":"<hex>","type":n}, the car
//                        maker's data for that phone model or for every phone; {} when it has none
//
// VirtualCodeHost stands in for the X9E platform's virtual-key-code service, the URL an app gives
// the SDK in the init feature "com.quariria.extra.x9e" / "com.quariria.extra.x9e.virtual_key_code_url":
// an HTTP server on 127.0.0.1 (a free port) serving POST <url> with the SDK's plain JSON
// VirtualCodeRequest {"vin","keyId"} and the SDK token in the Authorization header; it answers as
// VirtualCodeResponse reads it, {"code":0,"msg":"success","data":{"code":"<four digits>"}} (a code
// issued for that key and kept in CalibrationState), or {"code":<error>,"msg":"..."}. It shares the
// key server's state (its tokens and keys).
package com.quariria.stubs.keyserver;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CalibrationOperations {

    /** The path VirtualCodeHost serves. */
    public static final String VIRTUAL_CODE_PATH = "/x9e/virtual_key_code";

    private CalibrationOperations() {
    }

    static void registerAll(KeyServer server) {
        server.register("50", CalibrationOperations::match);
    }

    /** op 50: vin, brand, model, bleVersion (optional). */
    static KeyServer.Reply match(KeyServer.Call call) throws Exception {
        JSONObject p = call.parameters;
        String vin = p.optString("vin");
        KeyServer.Reply refused = ProfileOperations.check(call, call.tokenUser(), vin);
        if (null != refused) {
            return refused;
        }
        CalibrationState.Data data = call.state.calibration.data(vin, p.optString("brand"), p.optString("model"));
        return KeyServer.Reply.ok(null == data ? new JSONObject()
                : new JSONObject().put("signalVal", data.signalVal).put("type", data.type));
    }

    /** The X9E virtual-key-code service (see the top). */
    public static final class VirtualCodeHost {

        private final KeyServerState state;
        private HttpServer server;
        private ExecutorService executor;

        public VirtualCodeHost(KeyServer keyServer) {
            this.state = keyServer.state();
        }

        /** Starts on 127.0.0.1 at a free port; returns the URL to give the SDK's init feature. */
        public synchronized String start() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext(VIRTUAL_CODE_PATH, this::exchange);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "virtual-code-host");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            return url();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + VIRTUAL_CODE_PATH;
        }

        public synchronized void stop() {
            if (null != server) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
            }
        }

        private void exchange(HttpExchange exchange) throws IOException {
            JSONObject answer;
            try {
                answer = answer(exchange);
            } catch (Exception e) {
                answer = error(KeyServer.INVALID_INPUT, "bad request: " + e.getMessage());
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private JSONObject answer(HttpExchange exchange) throws Exception {
            if (!"POST".equals(exchange.getRequestMethod())) {
                return error(KeyServer.INVALID_INPUT, "POST only");
            }
            KeyServerState.User user = state.userOfToken(exchange.getRequestHeaders().getFirst("Authorization"));
            if (null == user) {
                return error(KeyServer.NO_PERMISSION, "no valid SDK token");
            }
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            KeyServerState.Key key = state.key(request.optString("keyId"));
            if (null == key || !key.vin.equals(request.optString("vin")) || !user.userId.equals(key.userId)
                    || !key.usable(System.currentTimeMillis())) {
                return error(KeyServer.NO_PERMISSION, "no usable key of the user for that vin");
            }
            return new JSONObject().put("code", 0).put("msg", "success")
                    .put("data", new JSONObject().put("code", state.calibration.issueVirtualCode(key.keyId)));
        }

        private static JSONObject error(int code, String msg) {
            try {
                return new JSONObject().put("code", code).put("msg", msg);
            } catch (Exception e) {
                throw new IllegalStateException(e);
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
    }
}
