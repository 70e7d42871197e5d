/*
 * Holds one business code, its delay in milliseconds and a listener for BizCenter. Setters return
 * this so a timer can be built in one chain before onBizStart.
 */
package com.quariria.key.compat.stone.business.center;

public class BizTimer {

    public int getBizCode() {
        return bizCode;
    }

    public BizTimer setBizCode(int bizCode) {
        this.bizCode = bizCode;
        return this;
    }

    public long getTimerMillis() {
        return timerMillis;
    }

    public BizTimer setTimerMillis(long timerMillis) {
        this.timerMillis = timerMillis;
        return this;
    }

    private int bizCode;
    private long timerMillis;

    public BizTimer.onTimerListener getListener() {
        return listener;
    }

    public BizTimer setListener(BizTimer.onTimerListener listener) {
        this.listener = listener;
        return this;
    }

    private BizTimer.onTimerListener listener;

    /**
     * Clears the listener after calling it, so a second timeout for the same timer does nothing.
     */
    public void onTimeout() {
        if(null != getListener()) getListener().onTimeout(this);
        setListener(null);
    }

    public interface onTimerListener {
        void onTimeout(BizTimer timer);
    }
}
