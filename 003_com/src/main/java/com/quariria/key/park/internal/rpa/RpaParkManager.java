/*
 * Manages one vehicle's parking session (RPA, as the type names call it) and reports its events to
 * the app. There is at most one session at a time, held in rpaParking. A park-in session is
 * created lazily when incoming BLE status frames qualify, and a park-out session is created on
 * request. Status frames, touch state, direction and challenge data go to whichever session is
 * active. The overridden base-class hooks log each event and post the matching listener call to
 * the main thread, and onParkingReset clears the session so that a new one can start.
 */
package com.quariria.key.park.internal.rpa;

import android.os.Handler;

import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.rpa.base.RpaBase;
import com.quariria.key.park.internal.rpa.base.RpaParkingBase;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkException;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;
import com.quariria.key.park.internal.rpa.challenge.RpaChallengeAnswer;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.internal.rpa.parkin.RpaParkingIn;
import com.quariria.key.park.internal.rpa.parkout.RpaParkingOut;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatusParser;
import com.quariria.key.park.rpa.listener.QuaririaParkListener;
import com.quariria.key.tools.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. Parking business manager.
 */
public class RpaParkManager extends RpaBase {

    /**
     * Fixed at construction and shared by every session this manager creates and by the challenge
     * answerer.
     */
    private final String vin;
    /**
     * The active session, or null when idle. Its concrete type decides which of the
     * instanceof-guarded methods act. It is set only in getRpaParking or startParkOut and cleared
     * only in onParkingReset.
     */
    private RpaParkingBase rpaParking;
    private QuaririaParkListener parkingListener;
    /**
     * Created once per manager, so it outlives individual parking sessions.
     */
    private final RpaChallengeAnswer rpaChallengeAnswer;

    /**
     * ParkingBusinessManager.generate builds instances with the VIN most recently passed to
     * getParkingBusiness.
     */
    public RpaParkManager(String vin) {
        this.vin = vin;
        this.rpaChallengeAnswer = new RpaChallengeAnswer(vin);
    }

    /**
     * Get the current parking business, creating a parking in business if there is none.
     *
     * @return rpa parking business
     */
    private RpaParkingBase getRpaParking() {
        // Reached from onReceiveVehicleInfo only after its guard passes, so a missing session
        // always becomes a park-in session here.
        if (this.rpaParking == null) {
            LogUtils.i(this, "enter rpa parking in");
            this.rpaParking = new RpaParkingIn(this.vin, parkingInCallback);
        }
        return this.rpaParking;
    }

    /**
     * Set the rpa parking listener.
     *
     * @param parkingListener the parking business listener
     */
    public void setParkListener(QuaririaParkListener parkingListener) {
        this.parkingListener = parkingListener;
    }

    /**
     * Get the rpa parking listener.
     *
     * @return the parking business listener
     */
    public QuaririaParkListener getParkingListener() {
        // Never returns null. If no listener was set, a default instance is created and kept, so
        // events before setParkListener go to it until it is replaced.
        if (this.parkingListener == null) {
            this.parkingListener = new QuaririaParkListener();
        }
        return this.parkingListener;
    }

    /**
     * start park out.
     */
    public void startParkOut() {
        // Only one session may run. If any session exists, whether park-in or park-out, the
        // request is refused with error 10071. That refusal is delivered on the caller's thread,
        // not posted to the main thread.
        if (this.rpaParking != null) {
            LogUtils.i(this, "now have parking business");
            final List<QuaririaParkException> errorList = new ArrayList<>(1);
            errorList.add(QuaririaParkException.toQuaririaException(10071));
            getParkingListener().onStartParkOutResult(false, errorList,
                new QuaririaVehicleCommandResponse());
        } else {
            LogUtils.i(this, "enter rpa parking out");
            // Assigned before the worker thread starts, so status frames arriving meanwhile reach
            // this park-out session instead of creating a park-in one.
            this.rpaParking = new RpaParkingOut(this.vin, parkingOutCallback);
            // Start the park out on a separate thread.
            new Thread(new Runnable() {
                // Runs on a new thread so the caller returns at once. The outcome arrives later
                // through onParkingOutResult.
                @Override
                public void run() {
                    ((RpaParkingOut) rpaParking).startParkOut(vin);
                }
            }).start();
        }
    }


    /**
     * Receive the vehicle information sent by the BLE.
     *
     * @param vehicleInfo vehicle parking information
     * @param vin the vehicle VIN
     */
    public void onReceiveVehicleInfo(final BleVehicleParkInfoResponse vehicleInfo, String vin) {
        // The vin parameter is not read; the session uses the VIN given at construction.
        final byte[] vehicleStatus = vehicleInfo.getData();
        // Frames shorter than 12 bytes, or without data, are dropped before any parsing or session
        // change.
        if (vehicleStatus == null || vehicleStatus.length < 12) {
            LogUtils.i(this, "车端泊车数据格式不正确");
            return;
        }

        // Short-circuit order matters. An existing session receives every frame unfiltered, and
        // the status is parsed and checked only when no session exists, in which case
        // getRpaParking creates a park-in session.
        if (this.rpaParking != null
            || isEnableParkingIn(RpaVehicleStatusParser.getVehicleStatus(vehicleInfo.getData()))) {
            getRpaParking().onReceiveStatus(vehicleInfo.getData());
        } else {
            LogUtils.i(this, "not is enable parking data");
        }
    }


    /**
     * Determine whether enable parking in.
     *
     * @param status rpa vehicle status
     * @return if true will enable pak in
     */
    private boolean isEnableParkingIn(RpaVehicleStatus status) {
        // Exactly two gear/power pairs are accepted: gearInfo 4 with powerType 0, or gearInfo 13
        // with powerType 1.
        boolean normalState = (status.gearInfo == 4 && status.powerType == 0)
            || (status.gearInfo == 13 && status.powerType == 1);

        // Example: apaStatus 2, gearInfo 13, powerType 1 and apaActFuncInd 2 gives true. The same
        // status with apaActFuncInd 0 gives false, and no session is started.
        return status.apaStatus == 2 && normalState
            && (status.apaActFuncInd == 1 || status.apaActFuncInd == 2);
    }


    /**
     * set the parking out direction.
     *
     * @param direction the parking out direction
     */
    public void setParkOutDirection(int direction) {
        // Ignored silently unless a park-out session is active.
        if (this.rpaParking instanceof RpaParkingOut) {
            ((RpaParkingOut) this.rpaParking).setParkOutDirection(direction);
        }
    }

    /**
     * set the parking touch state.
     *
     * @param touching is touching or not
     */
    public void setEffectivelyTouching(boolean touching) {
        // Does nothing when no session exists.
        if (this.rpaParking != null) {
            this.rpaParking.setEffectivelyTouching(touching);
        }
    }

    /**
     * Get the quariria parking configuration.
     *
     * @return quariria parking config
     */
    public QuaririaParkConfig queryVehicleConfig() {
        // Null means no active session, so callers must handle null.
        if (this.rpaParking != null) {
            return this.rpaParking.getConfig();
        }

        return null;
    }

    /**
     * enable parking in.
     */
    public void enableParkingIn() {
        // Has effect only during a park-in session.
        if (this.rpaParking instanceof RpaParkingIn) {
            ((RpaParkingIn) this.rpaParking).enableParkingIn();
        }
    }

    /**
     * cancel the parking business.
     */
    @Override
    public void cancelParking() {
        // Runs the base cancellation first, then the session's. The session is not cleared here;
        // that waits for onParkingReset.
        super.cancelParking();
        if (this.rpaParking != null) {
            this.rpaParking.cancelParking();
        }
    }

    /**
     * Result code 0 means success. The error list holds one entry built from the code even on
     * success.
     */
    @Override
    protected void onParkingOutResult(final int resultCode, final QuaririaVehicleCommandResponse response) {
        super.onParkingOutResult(resultCode, response);
        LogUtils.i(this, "enter parking out result, the result code is " + resultCode);
        // Posting defers the listener call, which is why resultCode and response are captured as
        // final parameters.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaParkException> errorList = new ArrayList<>();
                errorList.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onStartParkOutResult(resultCode == 0, errorList, response);
            }
        });
    }

    /**
     * The listener receives 0 for result code 0 and 1 for any other code, plus the code's
     * exception.
     */
    @Override
    protected void onParkingCheckResult(final int resultCode) {
        super.onParkingCheckResult(resultCode);
        LogUtils.i(this, "enter parking check result, the result code is " + resultCode);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaParkException> errorList = new ArrayList<>();
                errorList.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onParkSelfCheckResult(resultCode == 0 ? 0 : 1, errorList);
            }
        });
    }

    /**
     * Reports the stop but leaves rpaParking set; only onParkingReset frees it.
     */
    @Override
    protected void onParkingStop(final int resultCode) {
        super.onParkingStop(resultCode);
        LogUtils.i(this, "enter on parking stop, the result code is " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaParkException> errorList = new ArrayList<>();
                errorList.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onParkStop(errorList);
            }
        });
    }

    /**
     * Posts park-out completion to the listener on the main thread; the session itself stays set
     * until onParkingReset.
     */
    @Override
    protected void onParkingOutComplete() {
        super.onParkingOutComplete();
        LogUtils.i(this, "enter parking out complete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onParkOutComplete();
            }
        });
    }

    @Override
    protected void onParkingReset() {
        // The base reset runs before the session reference is dropped.
        super.onParkingReset();
        LogUtils.i(this, "enter parking rest, the rpa parking is finish");
        // Clearing the session lets a new park-out request or a qualifying status frame start a
        // fresh session. Until then, startParkOut is refused with 10071.
        this.rpaParking = null;
    }

    /**
     * Pauses report the code's exception to the listener on the main thread.
     */
    @Override
    protected void onParkingPause(final int resultCode) {
        super.onParkingPause(resultCode);
        LogUtils.i(this, "enter parking pause, the result code is " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaParkException> errorList = new ArrayList<>();
                errorList.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onParkPause(errorList);
            }
        });
    }

    /**
     * Resume carries no code, so the listener call has no arguments.
     */
    @Override
    protected void onParkingResume() {
        super.onParkingResume();
        LogUtils.i(this, "enter parking resume");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onParkResume();
            }
        });
    }

    /**
     * Completion without warnings; the warning case arrives through onParkingInCompleteWithWarning
     * instead.
     */
    @Override
    protected void onParkingInComplete() {
        super.onParkingInComplete();
        LogUtils.i(this, "enter parking in complete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onParkInComplete();
            }
        });
    }

    /**
     * The warning list is passed to the listener as received.
     */
    @Override
    protected void onParkingInCompleteWithWarning(final List<QuaririaParkInWarning> warnings) {
        super.onParkingInCompleteWithWarning(warnings);
        LogUtils.i(this, "enter parking in complete warning");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onParkInCompleteWarning(warnings);
            }
        });
    }

    /**
     * The direction from the session is forwarded unchanged on the main thread.
     */
    @Override
    protected void onReceiveParkingIn(final int direction) {
        super.onReceiveParkingIn(direction);
        LogUtils.i(this, "enter receive parking in ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onReceiveParkIn(direction);
            }
        });
    }

    /**
     * Posts the park-in revoke to the listener on the main thread.
     */
    @Override
    protected void onRevokeParkingIn() {
        super.onRevokeParkingIn();
        LogUtils.i(this, "enter parking in revoke");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onRevokeParkIn();
            }
        });
    }

    /**
     * Run the task on ui thread.
     *
     * @param runnable the task will be run
     */
    private void runOnUiThread(final Runnable runnable) {
        ((Handler) MainHandler.getInstance()).post(runnable);
    }

    /**
     * 1. The vehicle disconnect when parking.
     */
    public void onVehicleDisConnected() {
        // Disconnects are reported only while a session exists. The listener's stop with error
        // 10072 is posted, while the session's onVehicleDisconnect below runs right away on the
        // caller's thread, so the session learns first.
        if (this.rpaParking != null) {
            LogUtils.i(this, "receive disconnect when rpa");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final List<QuaririaParkException> errorList = new ArrayList<>(1);
                    errorList.add(QuaririaParkException.toQuaririaException(10072));
                    getParkingListener().onParkStop(errorList);
                }
            });

            this.rpaParking.onVehicleDisconnect();
        }
    }

    /**
     * 1. Receive the vehicle challenge information.
     *
     * @param type the challenge type
     * @param subType the challenge sub type
     * @param data vehicle challenge data
     */
    public void onReceiveVehicleChallengeInfo(int type, int subType, byte[] data) {
        // Challenges are answered only during a session. The answerer was created with this
        // manager's VIN.
        if (this.rpaParking == null) {
            return;
        }
        this.rpaChallengeAnswer.answer(type, subType, data);
    }
}
