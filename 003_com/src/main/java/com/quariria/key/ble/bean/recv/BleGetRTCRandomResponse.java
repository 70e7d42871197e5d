/*
 * Pulls a random value and a time string out of an RTC reply. byte2proto takes the payload from
 * six bytes past index, logs it as hex and reads fixed offsets: a 17-byte VIN field, then 8 bytes
 * of random, then 16 bytes of time. A payload too short to hold the random throws
 * BleException(302). The time is optional, and isSuccess reports whether both values were found.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.TextUtils;

/**
 * 获取RTC随机数
 */
@ProtocolMessage(params = @ProtocolParam(protocol = -0x70))
public class BleGetRTCRandomResponse extends BleBaseResponse {

    private String random;
    private String time;

    /**
     * Length of the random field in bytes; its hex form is twice as long, 16 characters.
     */
    private static final int RANDOM_LENGTH = 4 * 2;
    private static final int VIN_LENGTH = 17;
    /**
     * Length of the time field in bytes; it is read as ASCII rather than hex.
     */
    private static final int SBM_TIME_LENGTH = 8 * 2;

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
    public void byte2proto(byte[] data, int index, String deviceId) throws BleException {
        super.byte2proto(data, index, deviceId);
        index += 6;
        int len = data.length;//取出数据
        int dataIndex = index;
        int dataLen = len - dataIndex;
        if (dataLen > 0) {
            byte[] parseData = new byte[dataLen];
            System.arraycopy(data, dataIndex, parseData, 0, dataLen);
            String hexBytes = ByteTools.hexBytes2String(parseData);
            LogUtils.d(BleGetRTCRandomResponse.class, "BCM返回的RTC数据为：" + hexBytes);
            //判断是否获取到了正确的数据
            if (dataLen >= VIN_LENGTH + RANDOM_LENGTH) {
                // With at least 25 payload bytes, hex characters 34 to 49 hold payload bytes 17 to
                // 24, which are the random.
                String substring = hexBytes.substring(VIN_LENGTH * 2,
                        (VIN_LENGTH + RANDOM_LENGTH) * 2);
                LogUtils.e(BleGetRTCRandomResponse.class, "BCM返回的随机数字符串是：" + substring);
                setRandom(substring);

                // The time needs 41 bytes: 25 for the VIN and random fields plus 16 for the time
                // itself.
                if (dataLen >= VIN_LENGTH + RANDOM_LENGTH + SBM_TIME_LENGTH) {
                    // substring2 is only logged and may run past the 16 bytes copied below; the
                    // stored time comes from subArray.
                    String substring2 = hexBytes.substring((VIN_LENGTH + RANDOM_LENGTH) * 2);
                    LogUtils.e(BleGetRTCRandomResponse.class, "BCM返回的时间字符串是：" + substring2);
                    byte[] subArray = new byte[SBM_TIME_LENGTH];
                    System.arraycopy(parseData, VIN_LENGTH + RANDOM_LENGTH, subArray, 0, SBM_TIME_LENGTH);
                    setTime(ByteTools.byteToASCIIString(subArray));
                }
            } else {
                // Math.min keeps substring within range when the payload is shorter than the VIN
                // field.
                LogUtils.e(BleGetRTCRandomResponse.class, "获取RTC数据中没有完整的随机数："
                        + hexBytes.substring(Math.min(VIN_LENGTH * 2, hexBytes.length())));
                throw new BleException(302);
            }
        } else {
            LogUtils.e(BleGetRTCRandomResponse.class, "获取RTC数据为空");
            throw new BleException(302);
        }
    }

    /**
     * 解析结果
     */
    public boolean isSuccess() {
        // True only when isNotEmpty holds for both random and time, so a reply that has a random
        // but fewer than 41 bytes counts as unsuccessful.
        return !(!TextUtils.isNotEmpty(getRandom()) || !TextUtils.isNotEmpty(getTime()));
    }

    @Override
    public byte[] proto2byte() {
        // This reply is never encoded, so the outgoing form is an empty array.
        return new byte[0];
    }

    @Override
    @NonNull
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
