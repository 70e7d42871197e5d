/*
 * Write callback for the random-value request sent to the vehicle. A successful write only logs
 * the written bytes in hex. A failed write ends the calibration through the manager's callback.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.components.dependence.bluetooth.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.client.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class RtcRandomWriteCallback extends BleWriteCallback {
    private RtcManager rtcManager;

    RtcRandomWriteCallback(RtcManager rtcManager) {
        this.rtcManager = rtcManager;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.i("RTCManager", "getRtcRandom onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
    }

    @Override
    public void onWriteFailure(WriteError exception) {
        LogUtils.i("RTCManager", "getRtcRandom onWriteFailure() exception:" + exception);
        // Code 3002 is also what RtcWriteCallback reports, so the caller cannot tell which of the
        // two writes failed.
        this.rtcManager.callback.onRtcError(new QuaririaException(3002));
    }
}
