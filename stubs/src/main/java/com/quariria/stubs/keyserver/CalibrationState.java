// Part of the key-server stand-in (see KeyServer): what the platform knows for BLE positioning
// calibration (KeyServerState.calibration), served by CalibrationOperations.
//   - Calibration data of a car: the car maker's per-phone-model measurements (signalVal, the hex
//     parameters the SDK writes to the car, and their type as CalibrateDataType numbers them), for
//     one phone brand and model or, with brand and model null, for every other phone.
//   - The virtual-key ("sense login") codes the X9E platform issued, the last one per key id: the
//     SDK writes it to the car with the calibration data, and the car checks it here.
package com.quariria.stubs.keyserver;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CalibrationState {

    /** Calibration data for one car and phone model. */
    public static final class Data {
        public final String signalVal;
        public final int type;

        Data(String signalVal, int type) {
            this.signalVal = signalVal;
            this.type = type;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Data> data = new ConcurrentHashMap<>();
    private final Map<String, String> virtualCodes = new ConcurrentHashMap<>();

    /** Records the car maker's calibration data (brand and model null: for every other phone). */
    public void putData(String vin, String brand, String model, String signalVal, int type) {
        data.put(dataKey(vin, brand, model), new Data(signalVal, type));
    }

    /** The data for that phone, else the car's data for every phone, else null. */
    public Data data(String vin, String brand, String model) {
        Data exact = data.get(dataKey(vin, brand, model));
        return null != exact ? exact : data.get(dataKey(vin, null, null));
    }

    /** Issues a new four-digit code for the key; it replaces the key's earlier one. */
    public String issueVirtualCode(String keyId) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        virtualCodes.put(keyId.toUpperCase(Locale.ROOT), code);
        return code;
    }

    /** The last code issued for the key, or null. */
    public String virtualCode(String keyId) {
        return null == keyId ? null : virtualCodes.get(keyId.toUpperCase(Locale.ROOT));
    }

    private static String dataKey(String vin, String brand, String model) {
        return vin + "\n" + (null == brand ? "" : brand) + "\n" + (null == model ? "" : model);
    }
}
