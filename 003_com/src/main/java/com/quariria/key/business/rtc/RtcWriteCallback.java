/*
 * Write callback for the request that puts the server time onto the vehicle. A successful write
 * only logs the written bytes in hex. A failed write ends the calibration with code 3002 through
 * the manager's callback.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.components.dependence.bluetooth.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.client.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class RtcWriteCallback extends BleWriteCallback {
    private RtcManager rtcManager;

    RtcWriteCallback(RtcManager rtcManager) {
        this.rtcManager =  rtcManager;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.i("RTCManager", "writeRtcTimeToBle onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
    }

    @Override
    public void onWriteFailure(WriteError exception) {
        LogUtils.i("RTCManager", "writeRtcTimeToBle onWriteFailure() exception:" + exception);
        // The same code 3002 is used by RtcRandomWriteCallback, so the caller sees one code for a
        // failed write at either step.
        this.rtcManager.callback.onRtcError(new QuaririaException(3002));
    }
}
