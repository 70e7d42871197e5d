/*
 * Keeps resend bookkeeping for a Bluetooth send: the last send time, the wait before the next send
 * and how many resends have happened. receiveProto is left to subclasses, which pair a sent
 * protocol with its reply. resend raises the count and, while it is within the limit, lengthens
 * the wait and stamps the time. Past the limit it sets levelCount to 0.
 */
package com.quariria.key.ble.bean;

/**
 * @desc : 蓝牙重发系统
 */
public abstract class BleResendManager {
    private long lastSendTime = 0L; //最后一次发送的时间
    private long spiltTime = 3000L; //要间隔3秒钟的时间
    private int resendCount = 0; //已经重发的次数
    private int maxResendCount = 3; //要重发的次数为3
    protected int levelCount = 1; //默认底层

    /**
     * Calls the overridable init from the constructor, so a subclass's init runs before that
     * subclass's own field initializers, and they can overwrite what it set.
     */
    protected BleResendManager() {
        init();
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public void setSpiltTime(long spiltTime) {
        this.spiltTime = spiltTime;
    }

    public long getSpiltTime() {
        return spiltTime;
    }

    public int getLevelCount() {
        return levelCount;
    }

    protected void init() {
    }

    /**
     * 处理发送的协议与收到的回复协议
     */
    public abstract void receiveProto(BleWholeProtocol sendProto, BleWholeProtocol replyProto);

    /**
     * 更新重发次数
     */
    public void resend() {
        this.resendCount += 1;
        if (this.resendCount > maxResendCount) {
            levelCount = 0;
        } else {
            // From the default this gives 3000 × (count + 1): 6000, 9000, 12000 for counts 1 to 3.
            // The fourth call sets levelCount to 0 instead and leaves the time and wait unchanged.
            this.spiltTime = this.spiltTime * (this.resendCount + 1) / this.resendCount;
            this.lastSendTime = System.currentTimeMillis();
        }
    }

    public void setResendCount(int resendCount) {
        this.resendCount = resendCount;
    }

    public void setMaxResendCount(int maxResendCount) {
        this.maxResendCount = maxResendCount;
    }

    public int getResendCount() {
        return resendCount;
    }

    public int getMaxResendCount() {
        return maxResendCount;
    }
}
