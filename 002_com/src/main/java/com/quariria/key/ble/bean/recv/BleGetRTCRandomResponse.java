/*
 * Reads the random number and time from a 0x90 response. After the base class parses the header,
 * it skips six bytes and hex-encodes the remaining payload. The payload layout is a 17-byte VIN,
 * then 8 random bytes, then an optional 16-byte time. The random value is kept as hex characters,
 * while the time is decoded from its raw bytes as ASCII text. Unlike the bind responses, a missing
 * or short payload throws BleException(302). isSuccess requires both values to be present.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.TextUtils;

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = (byte) 0x90)
        },
        description = "获取随机数响应体"
)
public class BleGetRTCRandomResponse extends BleBaseResponse {

    // Hex text of payload bytes 17 to 24. Null until a payload of at least 25 bytes is parsed.
    private String random;
    // ASCII text of payload bytes 25 to 40. Set only when the payload has at least 41 bytes.
    private String time;

    private static final int VIN_LENGTH = 17;
    private static final int RANDOM_LENGTH = 8;
    private static final int SBM_TIME_LENGTH = 16;

    public String getRandom() {
        return random;
    }

    private void setRandom(String random) {
        this.random = random;
    }

    public String getTime() {
        return time;
    }

    private void setTime(String time) {
        this.time = time;
    }


    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex += 6;
        // For example, a 47-byte frame with protoIndex 0 leaves 41 payload bytes, which is enough
        // for both the random and the time.
        int len = protoData.length - protoIndex - 0;
        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0x00, len);

            String data = ByteTools.hexBytes2String(dataEn);
            LogUtils.d(BleGetRTCRandomResponse.class, "BCM返回的RTC数据为：" + data);
            // VIN (17 bytes) followed by the random number (8 bytes) and optionally the time (16 bytes)
            if (len >= 25) {
                // With two hex characters per byte, characters 34 to 49 cover bytes 17 to 24.
                // These are the eight random bytes that follow the VIN.
                String random = data.substring(34, 50);
                LogUtils.e(BleGetRTCRandomResponse.class, "BCM返回的随机数字符串是：" + random);
                setRandom(random);
                if (len >= 41) {
                    // This hex tail is only logged. The stored time comes from the raw bytes 25 to
                    // 40, so any bytes after 40 are left out of it.
                    String time = data.substring(50);
                    LogUtils.e(BleGetRTCRandomResponse.class, "BCM返回的时间字符串是：" + time);
                    byte[] timeData = new byte[16];
                    System.arraycopy(dataEn, 25, timeData, 0, 16);
                    setTime(ByteTools.byteToASCIIString(timeData));
                }
            } else {
                // Math.min keeps the substring in range when the hex text is shorter than 34
                // characters.
                LogUtils.e(BleGetRTCRandomResponse.class, "获取RTC数据中没有完整的随机数：" + data.substring(Math.min(34, data.length())));
                // A payload shorter than 25 bytes, or an empty one, throws BleException(302)
                // instead of reporting a parse error.
                throw new BleException(302);
            }
        } else {
            LogUtils.e(BleGetRTCRandomResponse.class, "获取RTC数据为空");
            // An empty payload fails with the same code 302 as a short one.
            throw new BleException(302);
        }
    }

    public boolean isSuccess() {
        // A payload of 25 to 40 bytes sets the random value but leaves the time unset, so this
        // reports failure in that case.
        return TextUtils.isNotEmpty(getRandom()) && TextUtils.isNotEmpty(getTime());
    }

    @Override
    public byte[] proto2byte() {
        // This response has no outgoing encoding.
        return new byte[0];
    }

    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
