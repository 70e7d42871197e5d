/*
 * Records analytics events for vehicle command results. Each entry point maps the response's
 * command code to an event id through CommandTool. It returns without recording when the code is
 * not positive or the id is empty. Otherwise it adds an execute event with the VIN, the key id for
 * that VIN from DKTAHelper, a state and an error code. Success writes state "1" with a null error
 * code, while execute failure and send failure both write state "0" with the exception's error
 * code.
 */
package com.quariria.key.business.command;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.config.vehiclecommand.CommandTool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.DKTAHelper;

/**
 * 指令执行结果记录
 */
class CommandResultRecorder {

    /**
     * Field names and state values for the event: "1" marks success and "0" marks either kind of
     * failure.
     */
    private static final String BP_STATE = "state";
    private static final String BP_SUCCESS = "1";
    private static final String BP_ERRCODE = "error_code";
    private static final String BP_FAIL = "0";

    static void onExecuteSuccess(QuaririaVehicleCommandResponse vehicleCommandResponse) {
        String commandEventId = getCommandEventId(vehicleCommandResponse);
        if (TextUtils.isEmpty(commandEventId)) {
            return;
        }
        String vin = vehicleCommandResponse.getVin();
        AnalyticsHelper.getInstance().addExecuteEvent(commandEventId,
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put(BP_STATE, BP_SUCCESS)
                        .put("key_id", DKTAHelper.getInstance().getKeyId(vin))
                        .put(BP_ERRCODE, null)
        );
    }

    /**
     * The exception must be non-null, since its error code is read unconditionally.
     */
    static void onExecuteFail(QuaririaVehicleCommandResponse vehicleCommandResponse, QuaririaException e) {
        String commandEventId = getCommandEventId(vehicleCommandResponse);
        if (TextUtils.isEmpty(commandEventId)) {
            return;
        }
        String vin = vehicleCommandResponse.getVin();
        AnalyticsHelper.getInstance().addExecuteEvent(commandEventId,
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put(BP_STATE, BP_FAIL)
                        .put("key_id", DKTAHelper.getInstance().getKeyId(vin))
                        .put(BP_ERRCODE, e.getErrorCode())
        );
    }

    /**
     * Builds the same payload as onExecuteFail, so the recorded event does not tell a send failure
     * from an execute failure.
     */
    static void onSendFail(QuaririaVehicleCommandResponse vehicleCommandResponse, QuaririaException e) {
        String commandEventId = getCommandEventId(vehicleCommandResponse);
        if (TextUtils.isEmpty(commandEventId)) {
            return;
        }
        String vin = vehicleCommandResponse.getVin();
        AnalyticsHelper.getInstance().addExecuteEvent(commandEventId,
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put(BP_STATE, BP_FAIL)
                        .put("key_id", DKTAHelper.getInstance().getKeyId(vin))
                        .put(BP_ERRCODE, e.getErrorCode())
        );
    }

    /**
     * Codes of 0 or below yield "", which every caller treats as "record nothing". For example, a
     * command code of 0 records nothing, while a positive code records only if CommandTool returns
     * a non-empty id.
     */
    private static String getCommandEventId(@NonNull QuaririaVehicleCommandResponse vehicleCommandResponse) {
        int commandCode = vehicleCommandResponse.getCommandCode();
        if (commandCode > 0) {
            return CommandTool.getEventId(commandCode);
        }
        return "";
    }

}
