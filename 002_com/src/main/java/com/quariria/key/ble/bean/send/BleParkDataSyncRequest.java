/*
 * Packs parking-assist state into a fixed 13-byte plaintext frame for the UDP base class. Setters
 * store plain ints, and proto2byte bit-packs them into a header, a payload and a trailing
 * checksum. Nothing is range-checked, so each value must fit the bits it is shifted into or it
 * spills into its neighbours.
 */
package com.quariria.key.ble.bean.send;

public class BleParkDataSyncRequest extends BleUDPPlaintextRequest {
    private int rpaDeviceStatus;
    private int direction;
    private int batteryCapacity;
    private int rpaFailureReason;
    private int rpaCheckRequest;
    private int initGestureStatus;
    private int cancelBtnStatusValid;
    private int cancelBtnStatus;
    private int rpaBtnStatusValid;
    private int rpaBtnStatus;
    private int msgCounter;
    /**
     * Heartbeat flag, placed in bit 7 of byte 11; every other field defaults to 0.
     */
    private byte beatHeart = 0;

    /********************************* Getter Setter *************************************/
    public int getRpaCheckRequest() {
        return rpaCheckRequest;
    }

    public void setRpaCheckRequest(int rpaCheckRequest) {
        this.rpaCheckRequest = rpaCheckRequest;
    }

    public void setRpaDeviceStatus(int status) {
        rpaDeviceStatus = status;
    }

    public void setBatteryCapacity(int batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public void setMsgCounter(int msgCounter) {
        this.msgCounter = msgCounter;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setRpaFailureReason(int rpaFailureReason) {
        this.rpaFailureReason = rpaFailureReason;
    }

    public void setCancelBtnStatus(int cancelBtnStatus) {
        this.cancelBtnStatus = cancelBtnStatus;
    }

    public void setCancelBtnStatusValid(int cancelBtnStatusValid) {
        this.cancelBtnStatusValid = cancelBtnStatusValid;
    }

    public int getRpaBtnStatus() {
        return rpaBtnStatus;
    }

    public void setRpaBtnStatus(int rpaBtnStatus) {
        this.rpaBtnStatus = rpaBtnStatus;
    }

    public int getRpaBtnStatusValid() {
        return rpaBtnStatusValid;
    }

    public void setRpaBtnStatusValid(int rpaBtnStatusValid) {
        this.rpaBtnStatusValid = rpaBtnStatusValid;
    }

    public void setInitGestureStatus(int initGestureStatus) {
        this.initGestureStatus = initGestureStatus;
    }

    public byte getBeatHeart() {
        return beatHeart;
    }

    public void setBeatHeart(byte beatHeart) {
        this.beatHeart = beatHeart;
    }

    /********************************* Getter Setter *************************************/

    @Override
    public byte[] proto2byte() {
        return packageData();
    }

    /**
     * 组装数据 java类属性转成结构体
     *
     * @return data
     */
    private byte[] packageData() {
        // Layout: 0x11, length 0x0B (the 11 bytes after it), four packed state bytes at 2-5, zero
        // pairs at 6-7 and 8-9, a zero byte at 10, heartbeat/counter at 11 and the checksum at 12.
        byte[] data = new byte[13];
        int index = 0;

        data[index] = (byte) 0x11;
        data[++index] = (byte) 0x0B;
        data[++index] = packageByte0();
        data[++index] = packageByte1();
        data[++index] = packageByte2();
        data[++index] = packageByte3();
        // The pre-increment puts the pair at index 6, and the following index++ steps past its
        // second byte, so the next pair starts at 8.
        System.arraycopy(packageByte45(), 0, data, ++index, 2);
        index++;
        System.arraycopy(packageByte67(), 0, data, ++index, 2);
        index++;
        data[++index] = packageByte8();
        data[++index] = packageByte9();

        // 校验和：从byte[5]起累加后与0xff异或
        int sum = 0;
        // Only data[5] through data[11] are summed, so bytes 2-4 are not covered. Signed addition
        // still gives the right low 8 bits: 0x03 and 0x81 sum to 0x84, and the checksum becomes
        // 0x7B.
        for (int i = 5; i <= index; i++) {
            sum += data[i];
        }
        data[++index] = (byte) (0xff ^ sum);
        return data;
    }

    private byte packageByte0() {
        // Device status in bits 5-7, direction in bits 0-4; status 2 with direction 1 gives 0x41.
        // Because it uses addition, an oversized direction carries into the status bits.
        return (byte) ((rpaDeviceStatus << 5) + direction);
    }

    private byte packageByte1() {
        // The cast keeps only the low 8 bits, so 300 would become 0x2C.
        return (byte) batteryCapacity;
    }

    private byte packageByte2() {
        // Failure reason in bits 4-7, check request in bits 1-3; bit 0 is always zero.
        return (byte) ((rpaFailureReason << 4) + (rpaCheckRequest << 1));
    }

    private byte packageByte3() {
        // Gesture status in bits 4-7, then one bit each for cancel-valid, cancel, RPA-valid and
        // RPA; all five set to 1 gives 0x1F.
        return (byte) ((initGestureStatus << 4) + (cancelBtnStatusValid << 3) + (cancelBtnStatus << 2) + (rpaBtnStatusValid << 1) + (rpaBtnStatus));
    }

    private byte[] packageByte45() {
        return new byte[]{0x00, 0x00};
    }

    private byte[] packageByte67() {
        return new byte[]{0x00, 0x00};
    }

    private byte packageByte8() {
        return 0x00;
    }

    private byte packageByte9() {
        // Heartbeat in bit 7, message counter in bits 0-6; heartbeat 1 with counter 5 gives 0x85,
        // and a counter above 127 overflows into the heartbeat bit.
        return (byte) ((beatHeart << 7) + msgCounter);
    }
}
