/*
 * Decodes the vehicle's reply to the information exchange. After the base class handles the frame,
 * byte2proto skips an 8-byte header, keeps the remaining bytes as vehicleHello and passes them to
 * parseResData. parseResData walks that payload with a running offset. Before each fixed-size
 * block it checks that enough bytes remain, then hands the block to a small parse method that
 * stores unsigned values into the fields the getters return. A short payload stops the walk and
 * clears isResultValid, so callers should check isResultValid before trusting the getters. Only
 * the syncLiteAuth bit of the switch word changes the layout, by adding one trailing byte.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * 获取信息 交换响应体
 *
 * @see BleBaseResponse
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = (byte) 0x90), description = "获取信息交换响应体")
public class BleInformationResponse extends BleBaseResponse {

    // Starts true and is overwritten on every parse: byte2proto sets it false when no payload
    // follows the header, and parseResData sets it false on the first block that does not fit, or
    // true once all blocks are read.
    private boolean isResultValid = true;

    // Payload after the 8-byte header, exactly as received; stays null if byte2proto found no
    // bytes past the header.
    private byte[] vehicleHello;

    /** ---  版本同步开关字段 --- **/

    private boolean syncSecurityKit;
    private boolean syncCommunicationVersion;
    private boolean syncBleSoftwareVersion;
    private boolean syncBleFirmwareVersion;
    private boolean syncBleProtocolVersion;
    private boolean syncSecurityComponentVersion;
    private boolean syncSecurityChipVersion;
    private boolean syncBleLocationAlgorithmVersion;
    private boolean syncBleAttributes;
    private boolean syncBleModuleSoftwareVersion;
    private boolean syncBleModuleHardwareVersion;
    // Bit 0x0800 of the switch word, and the only flag that changes parsing: when it is set,
    // parseResData reads one more byte into vehicleAuthType. The other flags are only recorded,
    // and every version block is parsed whether or not its flag is set.
    private boolean syncLiteAuth;

    /**
     * ---- 版本值字段 ----
     **/
    // 车端安全IP
    private int securityKit;

    // 车端通讯主版本号
    private int communicationMainVersion;
    // 车端通讯次版本号
    private int communicationMinorVersion;

    // 车端BLE软件主版本号
    private int bleSoftwareMainVersion;
    // 车端BLE软件次版本号
    private int bleSoftwareMinorVersion;

    // 车端BLE硬件主版本号
    private int bleHardwareMainVersion;
    // 车端BLE硬件次版本号
    private int bleHardwareMinorVersion;

    // 车端BLE协议主版本号
    private int bleProtocolMainVersion;
    // 车端BLE协议次版本号
    private int bleProtocolMinorVersion;

    // 车端安全组件主版本号
    private int securityComponentMainVersion;
    // 车端安全组件次版本号
    private int securityComponentMinorVersion;

    // 车端安全芯片主版本号
    private int securityChipMainVersion;
    // 车端安全芯片次版本号
    private int securityChipMinorVersion;

    // 车端测距算法主版本号
    private int bleLocationMainVersion;
    // 车端测距算法次版本号
    private int bleLocationMinorVersion;
    // 车端品牌算法校准信息
    private int bleLocationCalibrateBrand;

    /**
     * ---- 属性字段 ----
     *
     * 设备类型
     *
     * 从模组连接类型
     *
     * 从模组个数
     *
     * 可用从模组个数
     *
     * 蓝牙广播类型
     *
     * 测距算法类型
     *
     * 个人化支持类型
     *
     * 登录信息同步类型
     *
     * RTC支持类型
     */
    private int deviceType;
    private int slaveConnectionType;
    private int slaveModuleCount;
    private int availableSlaveModuleCount;
    // bleAdvertisingType and bleLocationType come from the low and high nibble of one byte, so
    // each lies in 0..15; personalizationType and syncLoginInfoType share the next byte the same
    // way.
    private int bleAdvertisingType;
    private int bleLocationType;
    private int personalizationType;
    private int syncLoginInfoType;
    private int rtcCalibrationType;

    // 车端BLE模组硬件主版本号
    private int bleModuleHardwareMainVersion;
    // 车端BLE模组硬件次版本号
    private int bleModuleHardwareMinorVersion;

    // 车端BLE模组软件主版本号
    private int bleModuleSoftwareMainVersion;
    // 车端BLE模组软件次版本号
    private int bleModuleSoftwareMinorVersion;

    // 车端认证类型
    private int vehicleAuthType;

    // Returns the stored array itself, not a copy, so changes made by the caller reach this
    // object.
    public byte[] getVehicleHello() {
        return vehicleHello;
    }

    public boolean isSyncSecurityKit() {
        return syncSecurityKit;
    }

    public boolean isSyncCommunicationVersion() {
        return syncCommunicationVersion;
    }

    public boolean isSyncBleSoftwareVersion() {
        return syncBleSoftwareVersion;
    }

    public boolean isSyncBleFirmwareVersion() {
        return syncBleFirmwareVersion;
    }

    public boolean isSyncBleProtocolVersion() {
        return syncBleProtocolVersion;
    }

    public boolean isSyncSecurityComponentVersion() {
        return syncSecurityComponentVersion;
    }

    public boolean isSyncSecurityChipVersion() {
        return syncSecurityChipVersion;
    }

    public boolean isSyncBleLocationAlgorithmVersion() {
        return syncBleLocationAlgorithmVersion;
    }

    public boolean isSyncBleModuleHardwareVersion() {
        return syncBleModuleHardwareVersion;
    }

    public boolean isSyncBleModuleSoftwareVersion() {
        return syncBleModuleSoftwareVersion;
    }

    public boolean isSyncBleAttributes() {
        return syncBleAttributes;
    }

    public boolean isSyncLiteAuth() {
        return syncLiteAuth;
    }

    public int getSecurityKit() {
        return securityKit;
    }

    public int getCommunicationMainVersion() {
        return communicationMainVersion;
    }

    public int getCommunicationMinorVersion() {
        return communicationMinorVersion;
    }

    public int getBleSoftwareMainVersion() {
        return bleSoftwareMainVersion;
    }

    public int getBleSoftwareMinorVersion() {
        return bleSoftwareMinorVersion;
    }

    public int getBleHardwareMainVersion() {
        return bleHardwareMainVersion;
    }

    public int getBleHardwareMinorVersion() {
        return bleHardwareMinorVersion;
    }

    public int getBleProtocolMainVersion() {
        return bleProtocolMainVersion;
    }

    public int getBleProtocolMinorVersion() {
        return bleProtocolMinorVersion;
    }

    public int getSecurityComponentMainVersion() {
        return securityComponentMainVersion;
    }

    public int getSecurityComponentMinorVersion() {
        return securityComponentMinorVersion;
    }

    public int getSecurityChipMainVersion() {
        return securityChipMainVersion;
    }

    public int getSecurityChipMinorVersion() {
        return securityChipMinorVersion;
    }

    public int getBleLocationMainVersion() {
        return bleLocationMainVersion;
    }

    public int getBleLocationMinorVersion() {
        return bleLocationMinorVersion;
    }

    public int getBleLocationCalibrateBrand() {
        return bleLocationCalibrateBrand;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSlaveConnectionType() {
        return slaveConnectionType;
    }

    public int getSlaveModuleCount() {
        return slaveModuleCount;
    }

    public int getAvailableSlaveModuleCount() {
        return availableSlaveModuleCount;
    }

    public int getBleAdvertisingType() {
        return bleAdvertisingType;
    }

    public int getBleLocationType() {
        return bleLocationType;
    }

    public int getPersonalizationType() {
        return personalizationType;
    }

    public int getSyncLoginInfoType() {
        return syncLoginInfoType;
    }

    public int getRtcCalibrationType() {
        return rtcCalibrationType;
    }

    public int getBleModuleHardwareMainVersion() {
        return bleModuleHardwareMainVersion;
    }

    public int getBleModuleHardwareMinorVersion() {
        return bleModuleHardwareMinorVersion;
    }

    public int getBleModuleSoftwareMainVersion() {
        return bleModuleSoftwareMainVersion;
    }

    public int getBleModuleSoftwareMinorVersion() {
        return bleModuleSoftwareMinorVersion;
    }

    public int getVehicleAuthType() {
        return vehicleAuthType;
    }

    // Runs the base decoding first, then logs the whole frame in hex before reading the payload,
    // so the raw bytes are logged even when the payload later turns out to be invalid.
    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);
        LogUtils.i("ExchangeInfoBusiness", "protoData = " + ByteTools.hexBytes2String(protoData));
        // The payload starts 8 bytes past protoIndex. For example, protoIndex 0 and a 38-byte
        // frame leave 30 bytes, the least parseResData accepts when the lite-auth bit is clear.
        protoIndex += 0x08; // skip response header

        // Can be zero or negative when the frame is no longer than the header; the else branch
        // then marks the result invalid and leaves vehicleHello unchanged.
        int dataLen = protoData.length - protoIndex - 0;

        if (dataLen > 0) {
            vehicleHello = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, vehicleHello, 0, dataLen);
            parseResData(vehicleHello);
        } else {
            setResultValid(false);
        }
    }

    private void setResultValid(boolean result) {
        isResultValid = result;
    }

    public boolean isResultValid() {
        return isResultValid;
    }

    // Expected layout by offset: switch word 0..3, security kit 4, seven two-byte version pairs
    // from 5 to 18, attributes 19..25, module hardware 26..27, module software 28..29 and, only
    // with the lite-auth bit, auth type 30. Fields parsed before a failed length check keep their
    // new values. Fields after it keep whatever they held before. Bytes past the last block are
    // ignored.
    public void parseResData(byte[] data) {
        int tempIndex = 0;

        // 判断所有更新开关数据长度
        if (data.length < (tempIndex + 4)) {
            setResultValid(false);
            return;
        }

        // The switch block is four bytes wide, but parseSyncSwitch reads only its last two, and
        // the offset still advances by all four.
        parseSyncSwitch(data, tempIndex);
        tempIndex += 4;

        if (data.length < (tempIndex + 1)) {
            setResultValid(false);
            return;
        }

        parseSecurityKit(data, tempIndex);
        tempIndex += 1;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseCommunicationVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseBleSoftwareVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseBleHardwareVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseBleProtocolVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseSecurityComponentVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseSecurityChipVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseBleLocationVersion(data, tempIndex);
        tempIndex += 2;

        // The attribute block is seven bytes even though it fills nine fields, because two of its
        // bytes each carry two four-bit values.
        if (data.length < (tempIndex + 7)) {
            setResultValid(false);
            return;
        }

        parseBleAttributes(data, tempIndex);
        tempIndex += 7;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        parseBleModuleHardwareVersion(data, tempIndex);
        tempIndex += 2;

        if (data.length < (tempIndex + 2)) {
            setResultValid(false);
            return;
        }

        // The offset is not advanced past the module software pair here; it moves on only inside
        // the lite-auth branch, the one place a later byte is read.
        parseBleModuleSoftwareVersion(data, tempIndex);

        if (isSyncLiteAuth()) {
            tempIndex += 2;

            // With the lite-auth bit set, the payload needs at least 31 bytes, since the auth type
            // is read at offset 30.
            if (data.length < (tempIndex + 1)) {
                setResultValid(false);
                return;
            }
            parseVehicleAuthType(data, tempIndex);
        }

        // Reached only after every required block was read.
        setResultValid(true);
    }

    // Reads a 16-bit word from bytes pos+2 and pos+3 through ByteTools.getShort and turns each of
    // its low twelve bits into one flag; the upper four bits and bytes pos and pos+1 are not used.
    private void parseSyncSwitch(byte[] data, int pos) {
        int tempIndex = pos + 2;
        short answer = ByteTools.getShort(data, tempIndex);
        this.syncSecurityKit = (answer & 0x0001) == 0x0001;
        this.syncCommunicationVersion = (answer & 0x0002) == 0x0002;
        this.syncBleSoftwareVersion = (answer & 0x0004) == 0x0004;
        this.syncBleFirmwareVersion = (answer & 0x0008) == 0x0008;
        this.syncBleProtocolVersion = (answer & 0x0010) == 0x0010;
        this.syncSecurityComponentVersion = (answer & 0x0020) == 0x0020;
        this.syncSecurityChipVersion = (answer & 0x0040) == 0x0040;
        this.syncBleLocationAlgorithmVersion = (answer & 0x0080) == 0x0080;
        this.syncBleAttributes = (answer & 0x0100) == 0x0100;
        this.syncBleModuleHardwareVersion = (answer & 0x0200) == 0x0200;
        this.syncBleModuleSoftwareVersion = (answer & 0x0400) == 0x0400;
        this.syncLiteAuth = (answer & 0x0800) == 0x0800;
    }

    // Masking with 0xff makes the value unsigned, so byte 0xFF gives 255 rather than -1. The other
    // single-byte fields are read the same way.
    private void parseSecurityKit(byte[] data, int pos) {
        byte[] tempData = new byte[1];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.securityKit = tempData[0] & 0xff;
    }

    private void parseCommunicationVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.communicationMainVersion = tempData[0] & 0xff;
        this.communicationMinorVersion = tempData[1] & 0xff;
    }

    private void parseBleSoftwareVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.bleSoftwareMainVersion = tempData[0] & 0xff;
        this.bleSoftwareMinorVersion = tempData[1] & 0xff;
    }

    private void parseBleHardwareVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.bleHardwareMainVersion = tempData[0] & 0xff;
        this.bleHardwareMinorVersion = tempData[1] & 0xff;
    }

    private void parseBleProtocolVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.bleProtocolMainVersion = tempData[0] & 0xff;
        this.bleProtocolMinorVersion = tempData[1] & 0xff;
    }

    private void parseSecurityComponentVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.securityComponentMainVersion = tempData[0] & 0xff;
        this.securityComponentMinorVersion = tempData[1] & 0xff;
    }

    private void parseSecurityChipVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.securityChipMainVersion = tempData[0] & 0xff;
        this.securityChipMinorVersion = tempData[1] & 0xff;
    }

    // The calibration brand is the low three bits of the main-version byte, so it lies in 0..7.
    // For example, a main byte of 0x1D gives bleLocationMainVersion 29 and
    // bleLocationCalibrateBrand 5.
    private void parseBleLocationVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.bleLocationMainVersion = tempData[0] & 0xff;
        this.bleLocationMinorVersion = tempData[1] & 0xff;
        this.bleLocationCalibrateBrand = tempData[0] & 0x07 & 0xff;
    }

    // Bytes 0 to 3 are whole unsigned values. Bytes 4 and 5 are split into nibbles, and the index
    // advances only after the high nibble is read. Byte 6 is the RTC type.
    private void parseBleAttributes(byte[] data, int pos) {
        byte[] tempData = new byte[7];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        int tempIndex = 0;
        this.deviceType = tempData[tempIndex++] & 0xff;
        this.slaveConnectionType = tempData[tempIndex++] & 0xff;
        this.slaveModuleCount = tempData[tempIndex++] & 0xff;
        this.availableSlaveModuleCount = tempData[tempIndex++] & 0xff;
        this.bleAdvertisingType = tempData[tempIndex] & 0x0f;
        // The shift sign-extends a negative byte, but the 0x0f mask keeps only the high nibble.
        // For example, byte 0xA3 gives bleAdvertisingType 3 and bleLocationType 10.
        this.bleLocationType = (tempData[tempIndex++] >> 4) & 0x0f;
        this.personalizationType = tempData[tempIndex] & 0x0f;
        this.syncLoginInfoType = (tempData[tempIndex++] >> 4) & 0x0f;
        this.rtcCalibrationType = tempData[tempIndex] & 0xff;
    }

    private void parseBleModuleHardwareVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.bleModuleHardwareMainVersion = tempData[0] & 0xff;
        this.bleModuleHardwareMinorVersion = tempData[1] & 0xff;
    }

    private void parseBleModuleSoftwareVersion(byte[] data, int pos) {
        byte[] tempData = new byte[2];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.bleModuleSoftwareMainVersion = tempData[0] & 0xff;
        this.bleModuleSoftwareMinorVersion = tempData[1] & 0xff;
    }

    // Called only when the lite-auth bit is set; otherwise vehicleAuthType keeps its earlier
    // value, which is 0 on a new object.
    private void parseVehicleAuthType(byte[] data, int pos) {
        byte[] tempData = new byte[1];
        System.arraycopy(data, pos, tempData, 0, tempData.length);
        this.vehicleAuthType = tempData[0] & 0xff;
    }
}
