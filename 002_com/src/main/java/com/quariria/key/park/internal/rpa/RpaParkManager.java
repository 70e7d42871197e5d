/*
 * Runs parking for one vehicle, keeping at most one active session, either park-in or park-out, in
 * rpaParking and forwarding app requests and vehicle frames to it. Park-status frames are posted
 * to the listener, and they create a park-in session only when the decoded status allows one. The
 * protected RpaBase overrides pass session outcomes to the QuaririaParkListener on the main
 * handler. onParkingReset clears the session so that a new one can start, and challenge messages
 * are answered only while a session exists.
 */
package com.quariria.key.park.internal.rpa;

import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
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
 * 单台车泊车相关业务处理
 */
public class RpaParkManager extends RpaBase {

    private final String vin;
    /**
     * Created once per manager and reused by every session.
     */
    private final RpaChallengeAnswer rpaChallengeAnswer;
    /**
     * Stays null until setParkListener is called; getParkingListener replaces null with a default
     * instance.
     */
    private QuaririaParkListener parkingListener;
    /**
     * Null means idle: startParkOut refuses to start while this is set, and onParkingReset sets it
     * back to null.
     */
    private RpaParkingBase rpaParking;

    public RpaParkManager(final String vin) {
        this.vin = vin;
        rpaChallengeAnswer = new RpaChallengeAnswer(vin);
    }

    /**
     * Its only caller is onReceiveVehicleInfo, so any session created lazily here is a park-in
     * session; an existing park-out session is returned as is.
     */
    private RpaParkingBase getRpaParking() {
        if (rpaParking == null) {
            LogUtils.i(this, "enter rpa parking in");
            rpaParking = new RpaParkingIn(vin, this.parkingInCallback);
        }
        return rpaParking;
    }

    public void setParkListener(QuaririaParkListener listener) {
        parkingListener = listener;
    }

    public QuaririaParkListener getParkingListener() {
        if (parkingListener == null) {
            parkingListener = new QuaririaParkListener();
        }
        return parkingListener;
    }

    /**
     * When a session already exists, failure code 10071 is reported on the calling thread, not
     * posted to the main handler.
     */
    public void startParkOut() {
        if (rpaParking != null) {
            LogUtils.i(this, "now have parking business");
            List<QuaririaException> exceptions = new ArrayList<>(1);
            exceptions.add(QuaririaParkException.toQuaririaException(10071));
            getParkingListener().onStartParkOutResult(false, exceptions, new QuaririaVehicleCommandResponse());
            return;
        }
        LogUtils.i(this, "enter rpa parking out");
        rpaParking = new RpaParkingOut(vin, this.parkingOutCallback);
        // startParkOut runs on a new thread, so this method returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((RpaParkingOut) rpaParking).startParkOut(vin);
            }
        }).start();
    }

    public void onReceiveVehicleInfo(final BleVehicleParkInfoResponse response, final String vin) {
        byte[] realVehicleInfo = response.getData();
        // Frames that are null or shorter than 12 bytes are dropped before any listener or session
        // sees them.
        if (realVehicleInfo == null || realVehicleInfo.length < 12) {
            LogUtils.i(this, "车端泊车数据格式不正确");
            return;
        }
        // Checks the field directly, not getParkingListener, so without an app listener the frame
        // is dropped and no park-in session is created.
        if (parkingListener == null) {
            LogUtils.i(this, "app not set listener, can not process vehicle info");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getParkingListener().onReceiveParkStatus(realVehicleInfo);
            }
        });

        // With a session present, every frame goes to it, including frames for a park-out session;
        // with no session, only a frame that passes isEnableParkingIn starts a park-in session.
        if (rpaParking != null || isEnableParkingIn(RpaVehicleStatusParser.getVehicleStatus(response.getData()))) {
            getRpaParking().onReceiveStatus(response.getData());
        } else {
            LogUtils.i(this, "not is enable parking data");
        }
    }

    private boolean isEnableParkingIn(RpaVehicleStatus status) {
        // Example: gearInfo 13 with powerType 1 passes this check, while gearInfo 13 with
        // powerType 0 fails it.
        boolean isPGear = ((status.gearInfo == 4 && status.powerType == 0)
                || (status.gearInfo == 13 && status.powerType == 1));

        // Needs the gear check plus apaStatus 2 and an apaActFuncInd of 1 or 2; for example,
        // apaActFuncInd 3 returns false even when the gear check passes.
        return status.apaStatus == 2 && isPGear
                && (status.apaActFuncInd == 1 || status.apaActFuncInd == 2);
    }

    /**
     * Ignored unless the current session is park-out.
     */
    public void setParkOutDirection(int direction) {
        if (rpaParking instanceof RpaParkingOut) {
            ((RpaParkingOut) rpaParking).setParkOutDirection(direction);
        }
    }

    public void setEffectivelyTouching(boolean contacting) {
        if (rpaParking != null) {
            rpaParking.setEffectivelyTouching(contacting);
        }
    }

    public QuaririaParkConfig queryVehicleConfig() {
        if (rpaParking != null) {
            return rpaParking.getConfig();
        }
        return null;
    }

    /**
     * Returns 2 when idle, 1 or 0 from a park-in session's own check, and 0 while a park-out
     * session is active.
     */
    public int couldStartPark() {
        if (rpaParking instanceof RpaParkingIn) {
            boolean canEnableParkingIn = ((RpaParkingIn) rpaParking).canEnableParkingIn();
            return canEnableParkingIn ? 1 : 0;
        } else if (rpaParking == null) {
            return 2;
        } else {
            return 0;
        }
    }

    public void enableParkingIn() {
        if (rpaParking instanceof RpaParkingIn) {
            ((RpaParkingIn) rpaParking).enableParkingIn();
        }
    }

    /**
     * The base cancel always runs first; the session cancel runs only when a session exists.
     */
    @Override
    public void cancelParking() {
        super.cancelParking();
        if (rpaParking != null) {
            rpaParking.cancelParking();
        }
    }

    @Override
    protected void onParkingOutResult(final int resultCode, final QuaririaVehicleCommandResponse response) {
        super.onParkingOutResult(resultCode, response);
        LogUtils.i(this, "enter parking out result, the result code is " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaException> exceptions = new ArrayList<>();
                exceptions.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onStartParkOutResult(resultCode == 0,
                        exceptions, response);
            }
        });
    }

    @Override
    protected void onParkingCheckResult(final int resultCode) {
        super.onParkingCheckResult(resultCode);
        LogUtils.i(this, "enter parking check result, the result code is " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaException> exceptions = new ArrayList<>();
                exceptions.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onParkSelfCheckResult(resultCode == 0 ? 0 : 1, exceptions);
            }
        });
    }

    @Override
    protected void onParkingStop(final int resultCode) {
        super.onParkingStop(resultCode);
        LogUtils.i(this, "enter on parking stop, the result code is " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaException> exceptions = new ArrayList<>();
                exceptions.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onParkStop(exceptions);
            }
        });
    }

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
        super.onParkingReset();
        LogUtils.i(this, "enter parking rest, the rpa parking is finish");
        rpaParking = null;
    }

    @Override
    protected void onParkingPause(final int resultCode) {
        super.onParkingPause(resultCode);
        LogUtils.i(this, "enter parking pause, the result code is " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QuaririaException> exceptions = new ArrayList<>();
                exceptions.add(QuaririaParkException.toQuaririaException(resultCode));
                getParkingListener().onParkPause(exceptions);
            }
        });
    }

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
     * Every listener call goes through here, so callbacks run later on the main handler; the
     * values they use are captured as final parameters.
     */
    private void runOnUiThread(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }

    /**
     * Code 10072 is posted as a stop to the listener before the session is told; rpaParking itself
     * is not cleared here.
     */
    public void onVehicleDisConnected() {
        if (rpaParking != null) {
            LogUtils.i(this, "receive disconnect when rpa");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<QuaririaException> exceptions = new ArrayList<>(1);
                    exceptions.add(QuaririaParkException.toQuaririaException(10072));
                    getParkingListener().onParkStop(exceptions);
                }
            });

            rpaParking.onVehicleDisconnect();
        }
    }

    /**
     * Challenge frames that arrive with no active session are dropped without an answer.
     */
    public void onReceiveVehicleChallengeInfo(int msgId, int serialCode, byte[] data) {
        if (rpaParking == null) {
            return;
        }
        rpaChallengeAnswer.answer(msgId, serialCode, data);
    }
}
