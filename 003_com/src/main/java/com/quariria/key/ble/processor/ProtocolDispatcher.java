/*
 * Routes a decoded BLE response by the runtime type of its protocol body, and hands each
 * recognized payload to a newly started thread so the caller is not blocked. Debug-info bodies go
 * to DebugInfoTask, and both kinds of calibrate-result body go to CalibrateLogTask together with
 * the VIN. Bodies of any other type are ignored without logging.
 */
package com.quariria.key.ble.processor;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCalibrateResultResponse;
import com.quariria.key.ble.task.DebugInfoTask;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.vehicle.CalibrateLogTask;

public class ProtocolDispatcher {

    public static void dispatch(String vin, BleWholeProtocol response) {
        try {
            IBaseProtocol protocol = response.getProto();
            // The instanceof chain below would skip a null body silently anyway, so this check
            // exists to log the whole response before returning.
            if (protocol == null) {
                LogUtils.e(ProtocolDispatcher.class, "PROTO IS NULL : " + response);
                return;
            }
            if (protocol instanceof BleDebugInfoResponse) {
                BleDebugInfoResponse bleDebugInfo = ((BleDebugInfoResponse) protocol);
                new Thread(new DebugInfoTask(bleDebugInfo.getData())).start();
            } else if (protocol instanceof BleInnerCalibrateResultResponse) {
                BleInnerCalibrateResultResponse bleInnerCalibrateResult = ((BleInnerCalibrateResultResponse) protocol);
                new Thread(new CalibrateLogTask(vin, bleInnerCalibrateResult.getData())).start();
            } else if (protocol instanceof BlePKIInnerCalibrateResultResponse) {
                BlePKIInnerCalibrateResultResponse blePKIInnerCalibrateResult = ((BlePKIInnerCalibrateResultResponse) protocol);
                new Thread(new CalibrateLogTask(vin, blePKIInnerCalibrateResult.getData())).start();
            }
        } catch (Exception e) {
            // Any exception, for example from a null response, is printed and swallowed, so
            // dispatch never throws to its caller.
            e.printStackTrace();
        }
    }


}
