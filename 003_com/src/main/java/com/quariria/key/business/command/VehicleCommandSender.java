/*
 * Sends vehicle control commands and raw UDP plaintext payloads over BLE to a connected vehicle,
 * chosen by VIN, through one shared instance. Each send first runs precondition checks and a
 * connection lookup in VehicleConnectionPool. It then either hands the command to a CommandTask or
 * builds a BleUDPPlaintextRequest for that vehicle's BleDataSender. Command results come back
 * through commandCallback, which logs analytics events for send failures, execution failures and
 * execution successes. It then routes each event to the first listener that is set among
 * stoneListener, sendListener and commandListener. Because sendListener is one field on the
 * singleton, each task's wrapper callback restores its own listener before it routes a send
 * result.
 */
package com.quariria.key.business.command;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.BleSession;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnection;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.CacheManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.collection.BleConnectionMap;
import com.quariria.key.compat.stone.business.bean.VckCommandBean;
import com.quariria.key.compat.stone.business.callback.CommandResultCallback;
import com.quariria.key.compat.stone.business.callback.VckCommandListener;
import com.quariria.key.compat.stone.business.process.check.PreconditionChecker;
import com.quariria.key.compat.stone.business.process.command.CommandTask;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.callback.error.WriteError;
import com.quariria.key.components.dependence.ble.callback.write.BleWriteCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.CommandTool;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.keys.check.KeyCheck;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
import com.quariria.key.tools.ByteTools;
import com.shield.runtime.loader.EncryptedClassLoader;

import java.util.ArrayList;

public class VehicleCommandSender {
    /**
     * Created eagerly when the class initializes, and the constructor is private, so every caller
     * shares this one instance and its listener fields.
     */
    private static VehicleCommandSender instance = new VehicleCommandSender();
    /**
     * Long-lived listener set through setCommandListener. It is the last fallback for send
     * results, and it is the only shown target for execution events when stoneListener is null.
     */
    private VehicleCommandListener commandListener;
    /**
     * Overwritten by every sendCommand call, so it holds the listener of the latest call until a
     * task's wrapper callback puts its own listener back.
     */
    private VehicleCommandSendListener sendListener;
    /**
     * Checked first by every commandCallback method. When it is non-null it takes each event and
     * stops it from reaching sendListener or commandListener.
     */
    private VckCommandListener stoneListener = null;

    private VehicleCommandSender() {
    }

    public static VehicleCommandSender getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier listener, since only one is kept. Passing null makes commandCallback
     * fall through to its error log when no other listener is set.
     */
    public final void setCommandListener(VehicleCommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public final void sendCommand(QuaririaVehicleCommand quaririaVehicleCommand, VehicleCommandSendListener sendListener) {
        // The checker returns an exception rather than throwing one, and null means the
        // secure-init and command checks passed for the application context.
        QuaririaException error = new PreconditionChecker()
                .checkSecureInit()
                .checkCommand()
                .check(InitBusiness.getContext());
        // Stored before the error check so that the early failures below, which go through
        // commandCallback, reach this call's listener whenever stoneListener is null.
        this.sendListener = sendListener;
        if (error != null) {
            commandCallback.onSendFail(new QuaririaVehicleCommandResponse().init(quaririaVehicleCommand), error);
            return;
        }
        String vin = quaririaVehicleCommand.getVin();
        VehicleConnection dk = VehicleConnectionPool.getInstance().get(vin);
        // A vehicle that is not connected fails with code 4006 before any task is built. The
        // failure response carries only what init copies from the command.
        if (!dk.isConnected()) {
            LogUtils.i(VehicleCommandSender.class, "\u53d1\u9001\u8f66\u63a7\u5931\u8d25\uff0c\u8f66\u8f86\u672a\u8fde\u63a5");
            commandCallback.onSendFail(new QuaririaVehicleCommandResponse().init(quaririaVehicleCommand), new QuaririaException(4006));
            return;
        }
        // Only a non-null command that reports itself valid is run. Anything else falls through to
        // the failure with code 3000 at the end of the method.
        if (quaririaVehicleCommand != null && quaririaVehicleCommand.isValid()) {
            // Instantiates a class resolved at runtime and calls its O00000oO(Context, callback)
            Object keyCheck;
            try {
                // The three loadClass arguments are computed at runtime from platform calls. Any
                // error from loading the class or creating the instance is rethrown unchecked out
                // of sendCommand.
                float maxVolume = AudioTrack.getMaxVolume();
                char c = (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                int i = -21 + AndroidCharacter.getMirror('0');
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                keyCheck = ((Class) EncryptedClassLoader.loadClass(c, i,
                        1116 + (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable t) {
                // Reflection wraps errors, for example an InvocationTargetException around the
                // real exception. The cause is unwrapped when present, so the caller sees the
                // underlying throwable.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
            Context context;
            // Falls back to the context held by CacheManager when InitBusiness has none. The
            // instance is fetched before the static getContext is read.
            if ((context = InitBusiness.getContext()) == null) {
                CacheManager.getInstance();
                context = CacheManager.getContext();
            }
            try {
                // The method is invoked with the context and a null KeyCheck.Callback, in the
                // (Context, Callback) order of the getMethod signature.
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = context;
                ((Class) EncryptedClassLoader.loadClass((char) (ViewConfiguration.getScrollBarSize() >> 8),
                        28 + TextUtils.lastIndexOf("", '0', 0), 1116 - (ViewConfiguration.getTouchSlop() >> 8)))
                        .getMethod("O00000oO", Context.class, KeyCheck.Callback.class)
                        .invoke(keyCheck, args);
            } catch (Throwable t) {
                // Same unwrapping as above: the cause is rethrown when present, and otherwise the
                // throwable itself is.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
            // The secure-key flag comes from the vehicle's key policy through isCheck. The task
            // gets a per-call wrapper callback instead of commandCallback itself, so its send
            // result reaches this call's sendListener even if another call has replaced the field
            // by then.
            boolean needSecureKey = isCheck(VehicleConnectionPool.getInstance().get(vin));
            new CommandTask().setSecureKeyRequired(needSecureKey).setCommand(quaririaVehicleCommand).setCallback(commandCallbackFor(sendListener))
                    .execute();
            return;
        }
        // Reached for a null or invalid command. The failure carries code 3000 and a message, and
        // it is routed like the other early failures.
        LogUtils.e(VehicleCommandSender.class, "\u5f53\u524d\u8f66\u63a7\u4e0d\u652f\u6301");
        commandCallback.onSendFail(new QuaririaVehicleCommandResponse().init(quaririaVehicleCommand), new QuaririaException(3000, "\u5f53\u524d\u8f66\u63a7\u4e0d\u652f\u6301\uff0c\u8bf7\u68c0\u67e5\u540e\u518d\u53d1\u9001"));
    }

    /**
     * Returns 0 once the request is handed to the sender, or a nonzero code if it is rejected:
     * 3000 for null or empty data, the checker's code when secure init fails, and 4006 when the
     * vehicle is not connected. The write result itself is only logged, through writeCallback.
     */
    public final int sendUdpData(String vin, byte[] data) {
        if ((data == null) || (data.length == 0)) {
            LogUtils.d(VehicleCommandSender.class, "\u53d1\u9001UDP\u6570\u636e\u5931\u8d25\uff0c\u6570\u636e\u4e0d\u5408\u6cd5");
            return 3000;
        }

        // Only secure init is checked here. Unlike sendCommand, there is no command check and no
        // reflective step.
        final QuaririaException checkError = new PreconditionChecker().checkSecureInit().check(InitBusiness.getContext());
        if (checkError != null) {
            LogUtils.d(VehicleCommandSender.class, "\u53d1\u9001UDP\u6570\u636e\u5931\u8d25\uff0c\u672a\u5b89\u5168\u521d\u59cb\u5316");
            return checkError.getErrorCode();
        }

        if (!VehicleConnectionPool.getInstance().get(vin).isConnected()) {
            LogUtils.d(VehicleCommandSender.class, "\u53d1\u9001UDP\u6570\u636e\u5931\u8d25\uff0c\u8f66\u8f86\u672a\u8fde\u63a5");
            return 4006;
        }

        // The payload is wrapped as-is in a plaintext UDP request, and its hex form is logged
        // before sending.
        BleUDPPlaintextRequest request = new BleUDPPlaintextRequest();
        request.setData(data);
        LogUtils.i(this, "\u53d1\u9001\u660e\u6587\u6570\u636e\uff1a" + ByteTools.hexBytes2String(data));

        BleDataSender sender = BleDeviceFactory.getInstance().get(vin);
        BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
        // An empty VIN sends with a null connection. Otherwise the session registered for the VIN
        // in BleEventDispatcher is cast to BleSession and its connection is used. Both
        // writeCallback and receiveCallback are shared instance fields.
        sender.sendToService(TextUtils.isEmpty(vin)
                ? null : ((BleSession) connectionMap.get(vin)).getConnection(),
                request,
                writeCallback, receiveCallback);
        return 0;
    }

    /**
     * Asynchronous variant of sendUdpData that reports through callback instead of a return code.
     * Validation failures call onError with the same codes (3000, the checker's code, or 4006),
     * and write results map to onSuccess or to onError with code 1.
     */
    public final void sendUdpDataAsync(String vin, byte[] data, final QuaririaCallback callback) {
        if ((data == null) || (data.length == 0)) {
            LogUtils.d(VehicleCommandSender.class, "\u53d1\u9001UDP\u6570\u636e\u5931\u8d25\uff0c\u6570\u636e\u4e0d\u5408\u6cd5");
            callback.onError(new QuaririaException(3000));
            return;
        }

        QuaririaException checkError = new PreconditionChecker().checkSecureInit().check(InitBusiness.getContext());
        if (checkError != null) {
            LogUtils.d(VehicleCommandSender.class, "\u53d1\u9001UDP\u6570\u636e\u5931\u8d25\uff0c\u672a\u5b89\u5168\u521d\u59cb\u5316");
            // A new exception is built from just the checker's error code, so only the code from
            // checkError reaches the callback.
            callback.onError(new QuaririaException(checkError.getErrorCode()));
            return;
        }

        if (!VehicleConnectionPool.getInstance().get(vin).isConnected()) {
            LogUtils.d(VehicleCommandSender.class, "\u53d1\u9001UDP\u6570\u636e\u5931\u8d25\uff0c\u8f66\u8f86\u672a\u8fde\u63a5");
            callback.onError(new QuaririaException(4006));
            return;
        }

        // Instantiates a class resolved at runtime and calls its O00000oO(Context, callback)
        Object keyCheck;
        try {
            // Unlike sendUdpData, this path runs the same reflective load, construct and invoke
            // sequence as sendCommand before it sends. Errors are unwrapped and rethrown
            // unchecked.
            keyCheck = ((Class) EncryptedClassLoader.loadClass((char) (1 + TextUtils.lastIndexOf("", '0', 0)),
                    27 + Color.green(0), 1116 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)))
                    .getDeclaredConstructor(null).newInstance(null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(t);
        }
        Context context;
        // Same context fallback as in sendCommand: InitBusiness first, then CacheManager.
        if ((context = InitBusiness.getContext()) == null) {
            CacheManager.getInstance();
            context = CacheManager.getContext();
        }
        try {
            Object[] args = new Object[2];
            args[1] = null;
            args[0] = context;
            char c = (char) TextUtils.getOffsetAfter("", 0);
            int i = 75 - AndroidCharacter.getMirror('0');
            float maxVolume = AudioTrack.getMaxVolume();
            ((Class) EncryptedClassLoader.loadClass(c, i,
                    1117 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)))
                    .getMethod("O00000oO", Context.class, KeyCheck.Callback.class)
                    .invoke(keyCheck, args);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(t);
        }

        // Built only after the reflective call returns, so a throw above means nothing is written.
        BleUDPPlaintextRequest request = new BleUDPPlaintextRequest();
        request.setData(data);
        LogUtils.i(this, "\u53d1\u9001\u660e\u6587\u6570\u636e\uff1a" + ByteTools.hexBytes2String(data));

        BleDataSender sender = BleDeviceFactory.getInstance().get(vin);
        BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
        // A per-call write callback replaces the shared writeCallback, and receiveCallback is
        // still shared. The connection is chosen the same way as in sendUdpData.
        sender.sendToService(TextUtils.isEmpty(vin)
                        ? null : ((BleSession) connectionMap.get(vin)).getConnection(),
                request, new BleWriteCallback() {
                    @Override
                    public final void onWriteSuccess(int current, int total, byte[] written) {
                        // Called from each onWriteSuccess report the sender makes. Its progress
                        // arguments are not passed on.
                        callback.onSuccess();
                    }

                    @Override
                    public final void onWriteFailure(WriteError bleWriteError) {
                        LogUtils.i(this, "\u53d1\u9001\u660e\u6587\u6570\u636e\u5931\u8d25:" + bleWriteError.getCode() + ":" + bleWriteError.getDescription());
                        // The BLE write error's code and description are only logged. The caller
                        // gets a fixed code of 1.
                        callback.onError(new QuaririaException(1));
                    }
                }, receiveCallback);
    }

    /**
     * Shared write callback for sendUdpData that only logs: the written bytes in hex on success
     * and the error description on failure.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public final void onWriteSuccess(int current, int total, byte[] written) {
            LogUtils.i(this, "\u660e\u6587\u6570\u636e\u5199\u6210\u529f\uff0c\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(written));
        }

        @Override
        public final void onWriteFailure(WriteError bleWriteError) {
            LogUtils.i(this, "\u660e\u6587\u6570\u636e\u5199\u5931\u8d25\uff0c\u539f\u56e0\u4e3a\uff1a" + bleWriteError.getDescription());
        }
    };

    /**
     * Shared receive listener for both UDP paths. Its methods are empty, so incoming protocol data
     * and failures for these requests are dropped.
     */
    private BleProtocolListener receiveCallback = new BleProtocolListener() {
        @Override
        public final void onReceive(Object obj, BleWholeProtocol bleWholeProtocol) {
        }

        @Override
        public final void onFail(BleException bleException) {
        }
    };

    /**
     * Routes command task events to one listener. Each method checks stoneListener first, then
     * sendListener (for send events only), then commandListener, and returns after the first
     * match. Nothing is delivered, and an error is logged, when none of them is set.
     */
    private CommandResultCallback commandCallback = new CommandResultCallback() {

        @Override
        public final void onSendSuccess(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse) {
            if (null != VehicleCommandSender.this.stoneListener) {
                VckCommandListener vckListener = VehicleCommandSender.this.stoneListener;
                // With stoneListener set, the response is converted to a VckCommandBean and the
                // method returns, so sendListener and commandListener do not see the event.
                toVckCommandBean(quaririaVehicleCommandResponse);
                return;
            }
            if (null != VehicleCommandSender.this.sendListener) {
                VehicleCommandSender.this.sendListener.onSendSuccess(quaririaVehicleCommandResponse);
                return;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onSendSuccess(quaririaVehicleCommandResponse);
                return;
            }
            LogUtils.e(this, "CommandListener is null,please check");
        }

        @Override
        public final void onSendFail(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse, QuaririaException quaririaException) {
            // Analytics run only when the command code is positive and CommandTool maps it to a
            // non-empty event id. For example, code 0 gives an empty id and no event. The event
            // carries the VIN, state "0", the key id looked up by VIN, and the error code.
            String eventId = quaririaVehicleCommandResponse.getCommandCode() > 0 ? CommandTool.getEventId(quaririaVehicleCommandResponse.getCommandCode()) : "";
            if (!TextUtils.isEmpty(eventId)) {
                AnalyticsValue analyticsValue = new AnalyticsValue()
                        .put("vehicle_id", quaririaVehicleCommandResponse.getVin())
                        .put("state", "0")
                        .put("key_id", DKTAHelper.getInstance().getKeyIdByVin(quaririaVehicleCommandResponse.getVin()))
                        .put("error_code", Integer.valueOf(quaririaException.getErrorCode()));
                AnalyticsReporter.getInstance().onEvent(eventId, analyticsValue);
            }

            // Analytics are logged before the listener checks, so the event is recorded even when
            // no listener is set.
            if (null != VehicleCommandSender.this.stoneListener) {
                VckCommandListener vckListener = VehicleCommandSender.this.stoneListener;
                toVckCommandBean(quaririaVehicleCommandResponse);
                quaririaException.toVckException();
                return;
            }
            if (null != VehicleCommandSender.this.sendListener) {
                VehicleCommandSender.this.sendListener.onSendFail(quaririaVehicleCommandResponse, quaririaException);
                return;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onSendFail(quaririaVehicleCommandResponse, quaririaException);
                return;
            }
            LogUtils.e(this, "CommandListener is null,please check");
        }

        @Override
        public final void onExecuting(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse) {
            // Execution progress skips sendListener entirely. Only stoneListener or
            // commandListener can receive it.
            if (null != VehicleCommandSender.this.stoneListener) {
                VckCommandListener vckListener = VehicleCommandSender.this.stoneListener;
                toVckCommandBean(quaririaVehicleCommandResponse);
                return;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onExecuting(quaririaVehicleCommandResponse);
                return;
            }
            LogUtils.e(this, "CommandListener is null,please check");
        }

        @Override
        public final void onExecuteSuccess(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse) {
            // Same event-id rule as onSendFail, but with state "1" and a null error_code.
            String eventId = quaririaVehicleCommandResponse.getCommandCode() > 0 ? CommandTool.getEventId(quaririaVehicleCommandResponse.getCommandCode()) : "";
            if (!TextUtils.isEmpty(eventId)) {
                AnalyticsValue analyticsValue = new AnalyticsValue()
                        .put("vehicle_id", quaririaVehicleCommandResponse.getVin())
                        .put("state", "1")
                        .put("key_id", DKTAHelper.getInstance().getKeyIdByVin(quaririaVehicleCommandResponse.getVin()))
                        .put("error_code", null);
                AnalyticsReporter.getInstance().onEvent(eventId, analyticsValue);
            }
            if (null != VehicleCommandSender.this.stoneListener) {
                VckCommandListener vckListener = VehicleCommandSender.this.stoneListener;
                toVckCommandBean(quaririaVehicleCommandResponse);
                new ArrayList();
                return;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onExecuteSuccess(quaririaVehicleCommandResponse);
                return;
            }
            LogUtils.e(this, "CommandListener is null,please check");
        }

        @Override
        public final void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse, ArrayList<Integer> arrayList) {
            if (null != VehicleCommandSender.this.stoneListener) {
                VckCommandListener vckListener = VehicleCommandSender.this.stoneListener;
                toVckCommandBean(quaririaVehicleCommandResponse);
                return;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onExecuteSuccess(quaririaVehicleCommandResponse);
                return;
            }
            LogUtils.e(this, "CommandListener is null,please check");
        }

        @Override
        public final void onExecuteFail(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse, QuaririaException quaririaException) {
            // Same event-id rule and fields as onSendFail, recording state "0" and the error code
            // for a failed execution.
            String eventId = quaririaVehicleCommandResponse.getCommandCode() > 0 ? CommandTool.getEventId(quaririaVehicleCommandResponse.getCommandCode()) : "";
            if (!TextUtils.isEmpty(eventId)) {
                AnalyticsValue analyticsValue = new AnalyticsValue()
                        .put("vehicle_id", quaririaVehicleCommandResponse.getVin())
                        .put("state", "0")
                        .put("key_id", DKTAHelper.getInstance().getKeyIdByVin(quaririaVehicleCommandResponse.getVin()))
                        .put("error_code", Integer.valueOf(quaririaException.getErrorCode()));
                AnalyticsReporter.getInstance().onEvent(eventId, analyticsValue);
            }

            if (null != VehicleCommandSender.this.stoneListener) {
                VckCommandListener vckListener = VehicleCommandSender.this.stoneListener;
                toVckCommandBean(quaririaVehicleCommandResponse);
                quaririaException.toVckException();
                return;
            }
            // Execution failures go only to commandListener, never to sendListener.
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onExecuteFail(quaririaVehicleCommandResponse, quaririaException);
                return;
            }
            LogUtils.e(this, "CommandListener is null,please check");
        }

        @Override
        public final void onReceiveCommandRawData(byte[] rawData, QuaririaException quaririaException) {
            if (null != VehicleCommandSender.this.stoneListener) {
                return;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                VehicleCommandSender.this.commandListener.onReceiveCommandRawData(rawData, quaririaException);
            }
        }

        @Override
        public final boolean isEnableCommandRawDataReturn() {
            if (null != VehicleCommandSender.this.stoneListener) {
                return false;
            }
            if (null != VehicleCommandSender.this.commandListener) {
                return VehicleCommandSender.this.commandListener.isEnableCommandRawDataReturn();
            }
            return false;
        }
    };

    /**
     * Binds the send listener of one call to its task, so that its send result reaches that
     * call's listener through the shared result callback.
     */
    private CommandResultCallback commandCallbackFor(final VehicleCommandSendListener listener) {
        // Send events restore this call's listener and dispatch while holding the instance lock.
        // Two tasks reporting send results at the same time therefore cannot interleave one task's
        // restore with the other's dispatch.
        return new CommandResultCallback() {
            @Override
            public final void onSendSuccess(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse) {
                synchronized (VehicleCommandSender.this) {
                    VehicleCommandSender.this.sendListener = listener;
                    commandCallback.onSendSuccess(quaririaVehicleCommandResponse);
                }
            }

            @Override
            public final void onSendFail(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse, QuaririaException quaririaException) {
                synchronized (VehicleCommandSender.this) {
                    VehicleCommandSender.this.sendListener = listener;
                    commandCallback.onSendFail(quaririaVehicleCommandResponse, quaririaException);
                }
            }

            @Override
            public final void onExecuting(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse) {
                // Execution and raw-data events are forwarded without restoring sendListener,
                // because commandCallback does not route these events to sendListener.
                commandCallback.onExecuting(quaririaVehicleCommandResponse);
            }

            @Override
            public final void onExecuteSuccess(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse) {
                commandCallback.onExecuteSuccess(quaririaVehicleCommandResponse);
            }

            @Override
            public final void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse, ArrayList<Integer> arrayList) {
                commandCallback.onExecuteSuccessWithWarnings(quaririaVehicleCommandResponse, arrayList);
            }

            @Override
            public final void onExecuteFail(QuaririaVehicleCommandResponse quaririaVehicleCommandResponse, QuaririaException quaririaException) {
                commandCallback.onExecuteFail(quaririaVehicleCommandResponse, quaririaException);
            }

            @Override
            public final void onReceiveCommandRawData(byte[] rawData, QuaririaException quaririaException) {
                commandCallback.onReceiveCommandRawData(rawData, quaririaException);
            }

            @Override
            public final boolean isEnableCommandRawDataReturn() {
                return commandCallback.isEnableCommandRawDataReturn();
            }
        };
    }

    /**
     * Requires the secure key only when the vehicle property exists and its secure-key policy
     * equals 2. For example, policy 2 gives true, while any other policy or a null property gives
     * false.
     */
    private boolean isCheck(VehicleConnection dk) {
        boolean needSecureKey = false;
        QuaririaVehicleProperty vehicleProperty = dk.getVehicleProperty();
        if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            needSecureKey = true;
        }
        return needSecureKey;
    }

    /**
     * Copies only the VIN and command code from the response into the new bean. Other response
     * fields are not carried over.
     */
    private static VckCommandBean toVckCommandBean(QuaririaVehicleCommandResponse response) {
        VckCommandBean bean = new VckCommandBean();
        bean.setVin(response.getVin());
        bean.setCommand(response.getCommandCode());
        return bean;
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged
        // without being declared. The RuntimeException return type lets callers write throw
        // sneakyThrow(x), so the compiler sees the branch end.
        throw (T) thrown;
    }
}
