/*
 * Runs the shared part of one AVP parking session for the vehicle identified by connectVin. A
 * caller-supplied listener is wrapped so that every event is posted to the main thread, and
 * response messages are filled in from their codes. Results from the checker, RecInd and terminate
 * handlers are routed to abstract hooks, which subclasses implement along with start, pause and
 * cancel. A main-looper heartbeat timeout reports a remote-device termination if it is not
 * re-armed within five seconds. getCompleteResponse turns a vehicle status into a list of numbered
 * warnings.
 */
package com.quariria.key.park.internal.avp.parking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.AvpChecker;
import com.quariria.key.park.internal.avp.subbusiness.AvpCompleteHandler;
import com.quariria.key.park.internal.avp.subbusiness.AvpRecIndHandler;
import com.quariria.key.park.internal.avp.subbusiness.AvpTerminateHandler;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;
import com.quariria.key.tools.MainHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AvpParking {

    /**
     * Heartbeat window in milliseconds: 5 * 1000 = 5000, so the timeout fires after 5 seconds
     * without a re-arm.
     */
    private static final long TIME_HEART = 5 * 1000;
    /**
     * The only message code the lazy handler reacts to; removeHeartTimeOut removes pending
     * messages by this same code.
     */
    private static final int MSG_RECEIVE_VEHICLE_TIME_OUT = 0x1001;
    protected final String connectVin;
    protected int lastMsgCount;
    /**
     * Stays null until getHandler first runs, which happens on the first startHeartTimeOut or
     * removeHeartTimeOut call.
     */
    private Handler handler;

    /**
     * The four helpers are created once per session in the constructor and never replaced in the
     * shown code.
     */
    protected AvpChecker avpChecker;
    protected AvpRecIndHandler recIndHandler;
    protected AvpTerminateHandler terminateHandler;
    protected AvpCompleteHandler completeHandler;

    protected AvpCallback avpCallback;

    /**
     * Supplied at construction and kept in avpCallback for subclasses to signal the end of
     * parking.
     */
    public interface AvpCallback {

        void onParkingFinish();
    }

    public AvpParking(String connectVin, AvpCallback avpCallback) {
        LogUtils.i(this, "enter avp base business");
        this.connectVin = connectVin;
        this.avpCallback = avpCallback;

        avpChecker = new AvpChecker();
        recIndHandler = new AvpRecIndHandler();
        terminateHandler = new AvpTerminateHandler();
        completeHandler = new AvpCompleteHandler();
    }

    //公共Listener
    private final QuaririaAvpListener internalAvpListener = new QuaririaAvpListener() {
        // Every event method in this wrapper follows one pattern: check avpListener, post to the
        // main thread, then read avpListener again into a local before calling it. The second read
        // skips delivery if setAvpListener(null) ran between the post and the run. A null
        // avpListener at event time means the event is dropped, not queued.
        @Override
        public void onSelfCheckResult(AvpResponse avpResponse) {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Overwrites the message on the same AvpResponse object, on the main
                        // thread, just before delivery. The event methods that carry no response
                        // skip this step.
                        avpResponse.setMessage(QuaririaAvpErrorCode.getDesc(avpResponse.getCode()));
                        // The local copy ensures the null check and the call act on the same
                        // reference even if the field changes in between.
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onSelfCheckResult(avpResponse);
                        }
                    }
                });
            }
        }

        @Override
        public void onParkingPause(AvpResponse avpResponse) {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        avpResponse.setMessage(QuaririaAvpErrorCode.getDesc(avpResponse.getCode()));
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onParkingPause(avpResponse);
                        }
                    }
                });
            }
        }

        @Override
        public void onParkingResume() {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onParkingResume();
                        }
                    }
                });
            }
        }

        @Override
        public void onParkingStop(AvpResponse avpResponse) {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        avpResponse.setMessage(QuaririaAvpErrorCode.getDesc(avpResponse.getCode()));
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onParkingStop(avpResponse);
                        }
                    }
                });
            }
        }

        @Override
        public void onArriveAtParkingSpace() {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onArriveAtParkingSpace();
                        }
                    }
                });
            }
        }

        @Override
        public void onParkingComplete(AvpResponse avpResponse) {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        avpResponse.setMessage(QuaririaAvpErrorCode.getDesc(avpResponse.getCode()));
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onParkingComplete(avpResponse);
                        }
                    }
                });
            }
        }

        @Override
        public void onReceiveParkingInfo(AvpParkingInfo avpParkingInfo) {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onReceiveParkingInfo(avpParkingInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onReceiveParkingRequest() {
            if (avpListener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        QuaririaAvpListener listener = avpListener;
                        if (listener != null) {
                            listener.onReceiveParkingRequest();
                        }
                    }
                });
            }
        }
    };

    /**
     * Hands out the wrapper rather than avpListener, so event sources always go through the
     * main-thread posting and message filling.
     */
    public QuaririaAvpListener getInternalAvpListener() {
        return internalAvpListener;
    }

    /**
     * Public and set without synchronization. It is read both when an event is posted and when it
     * runs, so a change takes effect for events whose runnable has not yet executed.
     */
    public QuaririaAvpListener avpListener;

    public void setAvpListener(QuaririaAvpListener avpListener) {
        this.avpListener = avpListener;
    }


    /**
     * Default no-op; the parking operations below also have defaults that subclasses may override.
     */
    public void enableParking(QuaririaAvpApiCallback callback) {

    }

    public void onReceiveParkingInfo(byte[] data) {
    }

    public void onReceiveParkingRoute(byte[] data) {

    }

    public void takeOverParking() {

    }

    /**
     * Default path result is a response built with code 0.
     */
    public AvpResponse getPath() {
        return new AvpResponse(0);
    }

    /**
     * Default refuses any path id by returning false.
     */
    public boolean selectPath(int pathId) {
        return false;
    }

    public abstract boolean startParking();

    protected abstract void onSelfCheckResult(final AvpResponse avpResponse);

    protected abstract void onSelfCheckStop(final AvpResponse avpResponse);

    /**
     * Adapter that routes AvpChecker's result to onSelfCheckResult and its stop signal to
     * onSelfCheckStop, so subclasses handle both without implementing AvpChecker.Callback.
     */
    protected final AvpChecker.Callback checkerCallback = new AvpChecker.Callback() {
        @Override
        public void onResult(AvpResponse response) {
            onSelfCheckResult(response);
        }

        @Override
        public void onStop(AvpResponse response) {
            onSelfCheckStop(response);
        }
    };

    public abstract void onReceiveVehicleChallengeInfo(int commandId, int length, byte[] response);


    /**
     * Passes a fresh callback on each call. The handler's result goes to onReceiveRecInd and its
     * resume signal to onReceiveIndResume, both implemented by the subclass.
     */
    protected void processRecInd(AvpVehicleStatus vehicleStatus) {
        recIndHandler.processRecInd(vehicleStatus, new AvpRecIndHandler.Callback() {
            @Override
            public void onRecIndResult(AvpResponse avpResponse) {
                onReceiveRecInd(avpResponse);
            }

            @Override
            public void onIndResume() {
                onReceiveIndResume();
            }
        });
    }

    protected abstract void onReceiveRecInd(AvpResponse avpResponse);

    protected abstract void onReceiveIndResume();

    public abstract void onReceiveDisconnect();

    protected void processTerminate(AvpVehicleStatus vehicleStatus) {
        // The method reference sends the terminate handler's response to the same hook that the
        // heartbeat timeout uses.
        terminateHandler.processTerminate(vehicleStatus, this::onReceiveTerminate);
    }

    protected abstract void onReceiveTerminate(AvpResponse avpResponse);

    public abstract boolean pauseParking();

    public abstract boolean cancelParking();

    public void onParkingReceived(int avpParkingReq) {

    }

    /**
     * Removing first makes each call restart the 5 s window instead of stacking timers. If no
     * further call arrives within 5 s, onReceiveTerminate runs once.
     */
    public void startHeartTimeOut() {
        removeHeartTimeOut();
        getHandler().sendEmptyMessageDelayed(MSG_RECEIVE_VEHICLE_TIME_OUT, TIME_HEART);
    }

    /**
     * Cancels only a pending timeout; a timeout that has already been delivered is not undone.
     */
    public void removeHeartTimeOut() {
        getHandler().removeMessages(MSG_RECEIVE_VEHICLE_TIME_OUT);
    }

    private Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, so the timeout and the resulting onReceiveTerminate always
            // run on the main thread.
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_RECEIVE_VEHICLE_TIME_OUT:
                            //长时间没有收到等车下发的另一台设备的状态
                            LogUtils.i(this, "receive vehicle info time out");
                            // Reports the lost heartbeat as a termination with
                            // AVP_TERMINATE_REMOTE_DEVICE_ERROR, sharing the subclass path used
                            // for terminations reported through processTerminate.
                            onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_TERMINATE_REMOTE_DEVICE_ERROR));
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the Handler also call its own handleMessage, which does
                    // nothing for a plain Handler.
                    return false;
                }
            });
        }
        return handler;
    }

    /**
     * Status fields for power, doors, bonnet, trunk and sunroof count as active when they are
     * non-zero. Windows and locks count as a problem whenever their value is not exactly 1.
     * Warnings are added in a fixed order from 1 to 7. For example, an open driver door with power
     * on and everything else closed and locked gives [1, 7] with AVP_COMPLETE_NEED_WARNING.
     */
    protected AvpResponse getCompleteResponse(AvpVehicleStatus vehicleStatus) {
        boolean isPowerOn = vehicleStatus.powerStatus != 0;
        boolean isAnyDoorOpened =
                vehicleStatus.rrDoorStatus != 0 || vehicleStatus.rlDoorStatus != 0 ||
                        vehicleStatus.passengerDoorStatus != 0 || vehicleStatus.driverDoorStatus != 0;
        boolean isBonnetOpened = vehicleStatus.bonnetStatus != 0; // 获取引擎盖的状态
        boolean isTrunkOpened = vehicleStatus.trunkStatus != 0; // 获取后备箱的状态
        boolean isSunRoofOpened = vehicleStatus.sunRoofStatus != 0; // 关闭天窗状态确认
        // Any window value other than 1, including 0, marks windows open, so all four must equal 1
        // for warning 5 to be absent.
        boolean isAnyWindowOpened = vehicleStatus.rrWindowStatus != 1 || vehicleStatus.rlWindowStatus != 1 ||
                vehicleStatus.flWindowStatus != 1 || vehicleStatus.frWindowStatus != 1;

        // Both the passenger and driver lock fields must be exactly 1; either one off adds warning
        // 2.
        boolean isAnyDoorUnClosed = vehicleStatus.passengerLockStatus != 1 || vehicleStatus.driverDoorLockStatus != 1;
        AvpResponse completeResponse = new AvpResponse();
        // The capacity of 5 is only an initial size; the list grows to hold all 7 possible
        // warnings.
        List<Integer> warningList = new ArrayList<>(5);
        if (isAnyDoorOpened) {
            warningList.add(1);
        }
        if (isAnyDoorUnClosed) {
            warningList.add(2);
        }
        if (isBonnetOpened) {
            warningList.add(3);
        }
        if (isTrunkOpened) {
            warningList.add(4);
        }
        if (isAnyWindowOpened) {
            warningList.add(5);
        }
        if (isSunRoofOpened) {
            warningList.add(6);
        }
        if (isPowerOn) {
            warningList.add(7);
        }
        // An empty list yields OK. The list is attached in both cases, so callers always receive a
        // non-null, possibly empty warning list.
        completeResponse.setCode(warningList.size() == 0 ? QuaririaAvpErrorCode.OK : QuaririaAvpErrorCode.AVP_COMPLETE_NEED_WARNING);
        completeResponse.setWarningLists(warningList);
        return completeResponse;
    }
}
