// Stand-in for the analytics library inside the native library "ares" (libares.so), which
// com.quariria.ares.natives.AresNative loads and which the tree does not hold. The JNI file
// stubs/src/main/c/ares.c hands every native method of AresNative, with its arguments, to the static
// method of the same name here.
//
// What it does, as AnalyticsBase and AresManagerImpl use it:
//   native_init(config)        the AresBasicModel JSON: upload_url (events), ext_data_url (vehicle
//                              status, type 99), strategy_url, app_id, guid, policyPayload (device
//                              info). Then asks the strategy URL for the upload strategy and hands
//                              the reply to the OnSyncCompleteListener.
//   native_add_record(data, type, msg_id)
//                              keeps the record (the event JSON, or EncryptedModel JSON when the app
//                              gave an encrypt callback) and uploads the kept records in batches:
//                              BATCH_SIZE at once, else FLUSH_DELAY_MS after the first one waits.
//   native_set_value           values sent with every batch (networkType)
//   native_update(guid, upload URL, vehicle-status URL, strategy URL)
//                              AresSdk.init on a running manager: the new URLs, then a strategy sync
//                              and the upload of what is kept
//   native_set_proxy, native_execute, native_autoconfig_server, native_reload_configuration
//
// A batch: POST <URL> {"app_id","guid","ares_version","sdk_version","device":{...},"values":{...},
// "records":[{"type":N,"msg_id":"...","data":"<record>"}]}; the records stay kept until the server
// answers {"code":0}. A strategy request: POST <strategy URL> {"app_id","guid","ares_version",
// "sdk_version"}.
package com.quariria.stubs.ares;

import com.quariria.ares.natives.OnResponseListener;
import com.quariria.ares.natives.OnSyncCompleteListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AresLibrary {

    static final String VERSION = "3.0.0";
    static final int BATCH_SIZE = 20;
    static final long FLUSH_DELAY_MS = 200;
    private static final int VEHICLE_STATUS_TYPE = 99;
    private static final int TIMEOUT_MS = 5000;

    private static final Object LOCK = new Object();
    private static final List<JSONObject> kept = new ArrayList<>();
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    private static volatile String appId = "";
    private static volatile String guid = "";
    private static volatile String uploadUrl = "";
    private static volatile String vehicleStatusUrl = "";
    private static volatile String strategyUrl = "";
    private static volatile String aresVersion = "";
    private static volatile JSONObject device = new JSONObject();
    private static volatile Proxy proxy = Proxy.NO_PROXY;
    private static ScheduledExecutorService worker;
    private static boolean flushScheduled;

    private AresLibrary() {
    }

    public static void native_init(String config, OnSyncCompleteListener listener) {
        try {
            JSONObject basic = new JSONObject(config);
            appId = basic.optString("app_id");
            guid = basic.optString("guid");
            uploadUrl = basic.optString("upload_url");
            vehicleStatusUrl = basic.optString("ext_data_url");
            strategyUrl = basic.optString("strategy_url");
            aresVersion = basic.optString("ares_version");
            String payload = basic.optString("policyPayload");
            device = payload.isEmpty() ? new JSONObject() : new JSONObject(payload);
        } catch (Exception e) {
            // A configuration that is no JSON: nothing to sync with.
            return;
        }
        worker().execute(() -> sync(listener));
    }

    public static String native_sdk_version() {
        return VERSION;
    }

    public static void native_add_record(String data, int type, String msgId) {
        try {
            JSONObject record = new JSONObject().put("type", type).put("msg_id", msgId).put("data", data);
            synchronized (LOCK) {
                kept.add(record);
                if (kept.size() >= BATCH_SIZE) {
                    worker().execute(AresLibrary::flush);
                } else if (!flushScheduled) {
                    flushScheduled = true;
                    worker().schedule(AresLibrary::flush, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            // org.json refuses only non-finite numbers; the arguments are strings and an int.
        }
    }

    public static void native_set_value(String name, String value) {
        values.put(name, null == value ? "" : value);
    }

    public static void native_update(String newGuid, String newUploadUrl, String newVehicleStatusUrl,
                                     String newStrategyUrl) {
        guid = null == newGuid ? "" : newGuid;
        uploadUrl = newUploadUrl;
        vehicleStatusUrl = newVehicleStatusUrl;
        strategyUrl = newStrategyUrl;
        worker().execute(() -> {
            sync(null);
            flush();
        });
    }

    public static void native_set_proxy(String host, String port) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
    }

    public static void native_execute(String tag, String url, String request, OnResponseListener listener) {
        worker().execute(() -> {
            String response;
            try {
                response = post(url, request);
            } catch (Exception e) {
                response = error(e);
            }
            listener.onResponse(response);
        });
    }

    /** The servers in use. */
    public static String native_autoconfig_server() {
        try {
            return new JSONObject().put("upload_url", uploadUrl).put("ext_data_url", vehicleStatusUrl)
                    .put("strategy_url", strategyUrl).toString();
        } catch (Exception e) {
            return error(e);
        }
    }

    public static void native_reload_configuration() {
        worker().execute(() -> sync(null));
    }

    private static synchronized ScheduledExecutorService worker() {
        if (null == worker) {
            worker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "ares");
                t.setDaemon(true);
                return t;
            });
        }
        return worker;
    }

    /** Asks the strategy URL for the upload strategy; the reply goes to the listener. */
    private static void sync(OnSyncCompleteListener listener) {
        String reply;
        try {
            reply = post(strategyUrl, identity().toString());
        } catch (Exception e) {
            reply = error(e);
        }
        if (null != listener) {
            listener.onSyncComplete(reply);
        }
    }

    /** Uploads what is kept, one batch per URL; what a server did not take stays kept. */
    private static void flush() {
        List<JSONObject> records;
        synchronized (LOCK) {
            flushScheduled = false;
            records = new ArrayList<>(kept);
        }
        Map<String, JSONArray> batches = new LinkedHashMap<>();
        for (JSONObject record : records) {
            String url = record.optInt("type") == VEHICLE_STATUS_TYPE ? vehicleStatusUrl : uploadUrl;
            batches.computeIfAbsent(url, u -> new JSONArray()).put(record);
        }
        for (Map.Entry<String, JSONArray> batch : batches.entrySet()) {
            try {
                JSONObject body = identity().put("device", device).put("values", new JSONObject(values))
                        .put("records", batch.getValue());
                if (0 == new JSONObject(post(batch.getKey(), body.toString())).optInt("code", -1)) {
                    synchronized (LOCK) {
                        for (int i = 0; i < batch.getValue().length(); i++) {
                            kept.remove(batch.getValue().get(i));
                        }
                    }
                }
            } catch (Exception e) {
                // The server is not there: the records stay kept for the next upload.
            }
        }
    }

    private static JSONObject identity() throws Exception {
        return new JSONObject().put("app_id", appId).put("guid", guid).put("ares_version", aresVersion)
                .put("sdk_version", VERSION);
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String error(Exception e) {
        return "{\"code\":-1,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
    }
}
