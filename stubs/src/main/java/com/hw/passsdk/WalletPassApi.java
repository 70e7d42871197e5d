// Stand-in for the Huawei Wallet pass SDK (com.hw.passsdk.WalletPassApi), which no registry here serves.
// There is no wallet app behind it: it keeps each pass's state in memory for this process, one store
// shared by every instance, and has no secure element (no keys, certificates or signatures). A pass
// can be added only on a phone with an embedded secure element (PackageManager feature
// "android.hardware.se.omapi.ese").
// Its own conventions: return code "0" = done, "-1" = request not understood or no such pass in
// progress, "91019" = the phone cannot hold the pass, "93009" = no such pass; pass status "-1" = no
// such pass, "0" = added, "1" = registered, "2" = personalized. The register and personalize
// confirmations must name the pass in progress ({"requestBody":{passTypeIdentifier, serialNumber}}).
package com.hw.passsdk;

import android.content.Context;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.WalletPassStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WalletPassApi {
    private static final String OK = "0";
    private static final String BAD_REQUEST = "-1";
    private static final String DEVICE_NOT_SUPPORTED = "91019";
    private static final String NO_SUCH_PASS = "93009";
    private static final String FEATURE_ESE = "android.hardware.se.omapi.ese";

    private static final String STATUS_NONE = "-1";
    private static final String STATUS_ADDED = "0";
    private static final String STATUS_REGISTERED = "1";
    private static final String STATUS_PERSONALIZED = "2";

    private static final Object LOCK = new Object();
    // pass key (pass type, a line break, serial number) -> status
    private static final Map<String, String> PASSES = new HashMap<>();
    private static String deviceId;
    private static String registering;
    private static String personalizing;

    private final Context context;

    public WalletPassApi(Context context) {
        this.context = context;
    }

    public WalletPassApiResponse canAddPass(String appId, String passType) {
        if (!context.getPackageManager().hasSystemFeature(FEATURE_ESE)) {
            return result(DEVICE_NOT_SUPPORTED, "no secure element on this phone", null);
        }
        return result(OK, "success", null);
    }

    public WalletPassApiResponse requirePassDeviceId(String passType) {
        synchronized (LOCK) {
            return new WalletPassApiResponse(OK, "success", null, deviceId(), null);
        }
    }

    public WalletPassApiResponse queryPassStatus(String passType, String passId) {
        synchronized (LOCK) {
            String status = PASSES.get(key(passType, passId));
            return new WalletPassApiResponse(OK, "success", null, null,
                    new WalletPassStatus(status == null ? STATUS_NONE : status));
        }
    }

    public WalletPassApiResponse deletePass(String passType, String passId, String sign) {
        if (sign == null || sign.isEmpty()) {
            return result(BAD_REQUEST, "unsigned delete", null);
        }
        synchronized (LOCK) {
            if (PASSES.remove(key(passType, passId)) == null) {
                return result(NO_SUCH_PASS, "no such pass", null);
            }
            return result(OK, "success", null);
        }
    }

    // The pass data names its pass with "passTypeIdentifier" and "serialNumber".
    public WalletPassApiResponse addPass(String passData) {
        String pass = passOf(passData, false);
        if (pass == null) {
            return result(BAD_REQUEST, "pass data not understood", null);
        }
        synchronized (LOCK) {
            PASSES.put(pass, STATUS_ADDED);
        }
        return result(OK, "success", null);
    }

    public WalletPassApiResponse requestRegister(String requestBody) {
        String pass = passOf(requestBody, true);
        synchronized (LOCK) {
            if (pass == null || !PASSES.containsKey(pass)) {
                return result(BAD_REQUEST, "no such pass", null);
            }
            registering = pass;
            return result(OK, "success", describe(pass, null));
        }
    }

    public WalletPassApiResponse confirmRegister(String confirmBody) {
        synchronized (LOCK) {
            if (registering == null || !registering.equals(passOf(confirmBody, true))
                    || !PASSES.containsKey(registering)) {
                return result(BAD_REQUEST, "no register in progress", null);
            }
            PASSES.put(registering, STATUS_REGISTERED);
            registering = null;
            return result(OK, "success", null);
        }
    }

    public WalletPassApiResponse requestPersonalize(String requestBody) {
        String pass = passOf(requestBody, true);
        synchronized (LOCK) {
            if (pass == null || !STATUS_REGISTERED.equals(PASSES.get(pass))) {
                return result(BAD_REQUEST, "no registered pass", null);
            }
            personalizing = pass;
            String token = null;
            try {
                token = new JSONObject(requestBody).getJSONObject("requestBody").optString("token", null);
            } catch (JSONException ignored) {
            }
            return result(OK, "success", describe(pass, token));
        }
    }

    public WalletPassApiResponse confirmPersonalize(String confirmBody) {
        synchronized (LOCK) {
            if (personalizing == null || !personalizing.equals(passOf(confirmBody, true))
                    || !PASSES.containsKey(personalizing)) {
                return result(BAD_REQUEST, "no personalize in progress", null);
            }
            PASSES.put(personalizing, STATUS_PERSONALIZED);
            personalizing = null;
            return result(OK, "success", null);
        }
    }

    private static WalletPassApiResponse result(String code, String message, String responseStr) {
        return new WalletPassApiResponse(code, message, responseStr, null, null);
    }

    private static String key(String passType, String serialNumber) {
        return passType + "\n" + serialNumber;
    }

    private static String deviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    // Reads the pass named in a JSON text, at its top level or under "requestBody".
    private static String passOf(String json, boolean wrapped) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (wrapped) {
                object = object.getJSONObject("requestBody");
            }
            String type = object.optString("passTypeIdentifier", null);
            String serial = object.optString("serialNumber", null);
            return type == null || serial == null ? null : key(type, serial);
        } catch (JSONException e) {
            return null;
        }
    }

    // The wallet's answer for a pass: its response body, unsigned (there is no secure element here).
    private static String describe(String pass, String token) {
        int split = pass.indexOf('\n');
        try {
            JSONObject body = new JSONObject();
            body.put("userDeviceId", deviceId());
            body.put("passTypeIdentifier", pass.substring(0, split));
            body.put("serialNumber", pass.substring(split + 1));
            if (token != null) {
                body.put("token", token);
            }
            return new JSONObject().put("responseBody", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
