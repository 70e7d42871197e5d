/*
 * Sends a park-out command to the vehicle with the given VIN and blocks the caller until a result
 * arrives. execute checks the pooled connection, then starts a worker thread that builds the
 * command and sends it through VehicleCommandSender, with commandListener as the callback, while
 * the calling thread waits on parkOutMutex. The listener's callbacks feed handleCommandResult,
 * which turns the response's result and reason fields into an error code. onReceiveParkOutResult
 * stores that code in the shared ParkOutResult and wakes the waiter. One ParkOutResult instance is
 * reused for every execute call on the same object.
 */
package com.quariria.key.park.internal.rpa.parkout.command;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.compat.stone.business.listener.CommandWarningListener;
import com.quariria.key.compat.stone.business.vehiclecontrol.VehicleCommandSender;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkException;
import com.quariria.key.park.internal.rpa.parkout.command.result.ParkOutResult;

public class ParkOutCommand {
    /**
     * Written by the not-connected branch or by onReceiveParkOutResult on the callback thread, and
     * returned to the caller by execute.
     */
    private final ParkOutResult parkOutResult;

    public ParkOutCommand() {
        parkOutResult = new ParkOutResult();
    }

    public ParkOutResult execute(final String vin) {
        // When the pooled connector reports no link, execute returns at once with error code 4006
        // and an empty response, and nothing is sent.
        VehicleConnector connector = (VehicleConnector) VehicleConnectionPool.getInstance().get(vin);
        if (!connector.isConnected()) {
            parkOutResult.setErrorCode(4006);
            parkOutResult.setResponse(new QuaririaVehicleCommandResponse());
            return parkOutResult;
        }

        // The sender thread starts while this thread holds parkOutMutex. The synchronized
        // notifyAll in onReceiveParkOutResult therefore cannot run until wait releases the lock.
        synchronized (parkOutMutex) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new VehicleCommandSender()
                            .setCommand(getParkingOutCommand(vin))
                            .setCallback(commandListener)
                            .send();
                }
            }).start();

            try {
                // There is no timeout, so the caller stays blocked until a listener callback calls
                // onReceiveParkOutResult or the thread is interrupted.
                parkOutMutex.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt records 10020 with an empty response. Calling notifyAll from here
                // is allowed because this thread already holds the lock.
                onReceiveParkOutResult(10020, new QuaririaVehicleCommandResponse());
            }
        }
        return parkOutResult;
    }

    private final Object parkOutMutex = new Object();

    /**
     * The code and response are set before the lock is taken and the waiter notified, so the woken
     * caller returns both values.
     */
    private void onReceiveParkOutResult(int errorCode, QuaririaVehicleCommandResponse result) {
        parkOutResult.setErrorCode(errorCode);
        parkOutResult.setResponse(result);
        synchronized (parkOutMutex) {
            parkOutMutex.notifyAll();
        }
    }

    /**
     * Each callback runs the base class handling first, then passes a success flag on.
     * onExecuteSuccess supplies an exception built from code 0, which the success branch never
     * reads.
     */
    private final CommandWarningListener commandListener = new CommandWarningListener() {
        @Override
        public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
            super.onExecuteSuccess(response);
            handleCommandResult(true, response, QuaririaParkException.toQuaririaException(0));
        }

        @Override
        public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
            super.onExecuteFail(response, e);
            handleCommandResult(false, response, e);
        }

        @Override
        public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
            super.onSendFail(response, e);
            handleCommandResult(false, response, e);
        }
    };


    /**
     * 处理指令执行结果
     *
     * @param success     是否执行成功
     * @param response    车辆指令响应
     * @param e QuaririaException
     */
    private void handleCommandResult(boolean success, QuaririaVehicleCommandResponse response, QuaririaException e) {
        LogUtils.i(this, "泊出指令执行结果：" + success);
        int vehicleCommandRespone = response.getResult();
        int failReason = response.getReason();

        if (success) {
            onReceiveParkOutResult(0, response);

        } else {
            // A failure's final code comes from e unless the result and reason match a case below.
            // For example, result 2 with reason 4 gives 10024, result 3 with reason 4 gives 10021,
            // result 3 with any other reason gives 10020, and result 2 with reason 7 keeps the
            // listener's e.
            if (vehicleCommandRespone == 2) {

                switch (failReason) {

                    case 2:
                        e = QuaririaParkException.toQuaririaException(10022);
                        break;

                    case 3:
                        e = QuaririaParkException.toQuaririaException(10029);
                        break;

                    case 4:
                        e = QuaririaParkException.toQuaririaException(10024);
                        break;

                    case 5:
                        e = QuaririaParkException.toQuaririaException(10031);
                        break;

                    case 6:
                        e = QuaririaParkException.toQuaririaException(10030);
                        break;

                    case 9:
                        e = QuaririaParkException.toQuaririaException(10023);
                        break;

                    case 10:
                        e = QuaririaParkException.toQuaririaException(10025);
                        break;

                    case 11:
                        e = QuaririaParkException.toQuaririaException(10026);
                        break;

                    case 12:
                        e = QuaririaParkException.toQuaririaException(10027);
                        break;

                    case 13:
                        e = QuaririaParkException.toQuaririaException(10028);
                        break;
                    default:
                        break;
                }

            } else if (vehicleCommandRespone == 3) {
                if (failReason == 4) {
                    e = QuaririaParkException.toQuaririaException(10021);
                } else {
                    e = QuaririaParkException.toQuaririaException(10020);
                }
            }

            // The response is stored unchanged alongside the chosen code.
            onReceiveParkOutResult(e.getErrorCode(), response);
        }

    }

    /**
     * Wraps a fixed three-byte payload with the VIN and a timeout of 30, in whatever unit the
     * builder uses. It runs on the sender thread once per execute.
     */
    private QuaririaVehicleCommand getParkingOutCommand(String connectVin) {
        byte[] data = new byte[3];
        data[0] = (byte) 0x25;
        data[1] = (byte) 0x01;
        data[2] = (byte) 0x01;

        return new QuaririaVehicleCommand
                .Builder()
                .setVin(connectVin)//赋值vin码
                .initWithData(data)//赋值蓝牙发送内容
                .setTimeout(30)//赋值指令有效期
                .create();
    }
}
