/*
 * Sends vehicle control commands and raw plaintext bytes to a vehicle over its BLE session, and
 * routes the results back to listeners. Each send first checks security initialisation and then
 * that a session for the VIN exists and is connected. Commands then call a reflectively created
 * object with the app context and are handed to a VehicleCommandExecutor. Plaintext goes straight
 * to the VIN's BleRequestSender. Command results come back through one shared callback, which
 * reports analytics and dispatches to the compatibility listener, the per-call send listener or
 * the global command listener, in that order; the per-call listener lives in a shared field of
 * this singleton.
 */
package com.quariria.key.business.command;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.runtime.reflect.ClassResolver;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleDevice;
import com.quariria.key.ble.BleDeviceRegistry;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.ble.channel.BleRequestSender;
import com.quariria.key.ble.channel.BleResponseListener;
import com.quariria.key.business.AppContextHolder;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.session.VehicleSessionRegistry;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.common.BleDeviceMap;
import com.quariria.key.compat.stone.business.bean.VckCommandBean;
import com.quariria.key.compat.stone.business.command.StoneKeyComponent;
import com.quariria.key.compat.stone.business.command.VckCommandCallback;
import com.quariria.key.compat.stone.business.processor.command.VehicleCommandExecutor;
import com.quariria.key.compat.stone.business.processor.security.SecurityInitChecker;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.client.exception.BleWriteError;
import com.quariria.key.components.dependence.ble.response.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.CommandTool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.security.KeyIdProvider;
import com.quariria.key.security.CheckCallbacks;
import com.quariria.key.tools.ByteTools;

import java.util.ArrayList;

public class VehicleCommandSender {

    /**
     * Global listener for execution results, and for send results when no per-call send listener
     * is stored; consulted only when no compatibility listener is set.
     */
    private VehicleCommandListener commandListener;
    // 兼容模式下的车辆指令回调
    private StoneKeyComponent vckListener = null;
    // 发送指令监听，由sendCommand传入
    private VehicleCommandSendListener sendListener;

    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * listener fields below.
     */
    private static VehicleCommandSender instance = new VehicleCommandSender();

    public static VehicleCommandSender getInstance() {
        return instance;
    }

    private VehicleCommandSender() {

    }

    /**
     * Replaces any earlier listener; after passing null, results that reach this listener are only
     * logged as errors.
     */
    public final void setCommandListener(final VehicleCommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Single dispatcher for every command result. Each event goes to the compatibility listener
     * when one is set, otherwise to the matching application listener, and is logged as an error
     * when neither is present.
     */
    private VckCommandCallback responseCallback = new VckCommandCallback() {
        @Override
        public void onExecuting(final QuaririaVehicleCommandResponse response) {
            if (null != vckListener) {
                final VckCommandBean bean = new VckCommandBean();
                bean.setVin(response.getVin());
                bean.setCommand(response.getCommandCode());
            } else if (null != commandListener) {
                commandListener.onExecuting(response);
            } else {
                LogUtils.e(this, "CommandListener is null,please check");
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onExecuteSuccess(final QuaririaVehicleCommandResponse response) {
            // Only positive command codes are mapped to an analytics event id; zero or negative
            // codes give an empty id, which skips the report below.
            final String eventId = response.getCommandCode() > 0 ? CommandTool.getEventId(response.getCommandCode()) : "";
            if (!TextUtils.isEmpty(eventId)) {
                // Success is reported with state 1 and a null error code, tagged with the VIN and
                // the key id stored for that VIN.
                AnalyticsReporter.getInstance().reportEvent(eventId, new AnalyticsValue().put("vehicle_id", response.getVin())
                        .put("state", "1").put("key_id", KeyIdProvider.getInstance().getKeyId(response.getVin())).put("error_code", null));
            }
            if (null != vckListener) {
                final VckCommandBean bean = new VckCommandBean();
                bean.setVin(response.getVin());
                bean.setCommand(response.getCommandCode());
                new ArrayList<Integer>();
            } else if (null != commandListener) {
                commandListener.onExecuteSuccess(response);
            } else {
                LogUtils.e(this, "CommandListener is null,please check");
            }
        }

        @Override
        public void onExecuteSuccessWithWarnings(final QuaririaVehicleCommandResponse response, final ArrayList<Integer> errorList) {
            if (null != vckListener) {
                final VckCommandBean bean = new VckCommandBean();
                bean.setVin(response.getVin());
                bean.setCommand(response.getCommandCode());
            } else if (null != commandListener) {
                // Warnings reach the command listener as a plain success; the error list is not
                // passed on.
                commandListener.onExecuteSuccess(response);
            } else {
                LogUtils.e(this, "CommandListener is null,please check");
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onExecuteFail(final QuaririaVehicleCommandResponse response, final QuaririaException e) {
            final String eventId = response.getCommandCode() > 0 ? CommandTool.getEventId(response.getCommandCode()) : "";
            if (!TextUtils.isEmpty(eventId)) {
                // Same event id as on success, but with state 0 and the exception's error code.
                AnalyticsReporter.getInstance().reportEvent(eventId, new AnalyticsValue().put("vehicle_id", response.getVin())
                        .put("state", "0").put("key_id", KeyIdProvider.getInstance().getKeyId(response.getVin())).put("error_code", e.getErrorCode()));
            }
            if (null != vckListener) {
                final VckCommandBean bean = new VckCommandBean();
                bean.setVin(response.getVin());
                bean.setCommand(response.getCommandCode());
                e.toVckException();
            } else if (null != commandListener) {
                commandListener.onExecuteFail(response, e);
            } else {
                LogUtils.e(this, "CommandListener is null,please check");
            }
        }

        @Override
        public boolean isEnableCommandRawDataReturn() {
            // Raw data is requested only when no compatibility listener is set and a command
            // listener exists; in every other case the answer is false.
            if (null == vckListener) {
                if (null != commandListener) {
                    return commandListener.isEnableCommandRawDataReturn();
                }
            }
            return false;
        }

        @Override
        public void onReceiveCommandRawData(final byte[] bytes, final QuaririaException e) {
            // Raw data is delivered under the same two conditions as the flag above, so it is
            // dropped when either one fails.
            if (null == vckListener) {
                if (null != commandListener) {
                    commandListener.onReceiveCommandRawData(bytes, e);
                }
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onSendSuccess(final QuaririaVehicleCommandResponse response) {
            if (null != vckListener) {
                final VckCommandBean bean = new VckCommandBean();
                bean.setVin(response.getVin());
                bean.setCommand(response.getCommandCode());
            } else if (null != sendListener) {
                sendListener.onSendSuccess(response);
            } else if (null != commandListener) {
                commandListener.onSendSuccess(response);
            } else {
                LogUtils.e(this, "CommandListener is null,please check");
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onSendFail(final QuaririaVehicleCommandResponse response, final QuaririaException e) {
            // Send failures are reported like execute failures, including the early rejections
            // raised by sendCommand before any executor runs.
            final String eventId = response.getCommandCode() > 0 ? CommandTool.getEventId(response.getCommandCode()) : "";
            if (!TextUtils.isEmpty(eventId)) {
                AnalyticsReporter.getInstance().reportEvent(eventId, new AnalyticsValue().put("vehicle_id", response.getVin())
                        .put("state", "0").put("key_id", KeyIdProvider.getInstance().getKeyId(response.getVin())).put("error_code", e.getErrorCode()));
            }
            if (null != vckListener) {
                final VckCommandBean bean = new VckCommandBean();
                bean.setVin(response.getVin());
                bean.setCommand(response.getCommandCode());
                e.toVckException();
            } else if (null != sendListener) {
                sendListener.onSendFail(response, e);
            } else if (null != commandListener) {
                commandListener.onSendFail(response, e);
            } else {
                LogUtils.e(this, "CommandListener is null,please check");
            }
        }
    };

    /**
     * Binds the send listener of one call to its executor, so that its send result reaches that
     * call's listener through the shared response callback.
     */
    private VckCommandCallback responseCallbackFor(final VehicleCommandSendListener listener) {
        // The wrapper forwards every event unchanged except the two send results, which first put
        // this call's listener back into the shared field.
        return new VckCommandCallback() {
            @Override
            public void onExecuting(final QuaririaVehicleCommandResponse response) {
                responseCallback.onExecuting(response);
            }

            @Override
            public void onExecuteSuccess(final QuaririaVehicleCommandResponse response) {
                responseCallback.onExecuteSuccess(response);
            }

            @Override
            public void onExecuteSuccessWithWarnings(final QuaririaVehicleCommandResponse response, final ArrayList<Integer> errorList) {
                responseCallback.onExecuteSuccessWithWarnings(response, errorList);
            }

            @Override
            public void onExecuteFail(final QuaririaVehicleCommandResponse response, final QuaririaException e) {
                responseCallback.onExecuteFail(response, e);
            }

            @Override
            public boolean isEnableCommandRawDataReturn() {
                return responseCallback.isEnableCommandRawDataReturn();
            }

            @Override
            public void onReceiveCommandRawData(final byte[] bytes, final QuaririaException e) {
                responseCallback.onReceiveCommandRawData(bytes, e);
            }

            @Override
            public void onSendSuccess(final QuaririaVehicleCommandResponse response) {
                // Locking on the sender keeps the field write and the dispatch together, so a send
                // result of another call cannot swap in its listener between them; sendCommand
                // writes the field without this lock.
                synchronized (VehicleCommandSender.this) {
                    sendListener = listener;
                    responseCallback.onSendSuccess(response);
                }
            }

            @Override
            public void onSendFail(final QuaririaVehicleCommandResponse response, final QuaririaException e) {
                synchronized (VehicleCommandSender.this) {
                    sendListener = listener;
                    responseCallback.onSendFail(response, e);
                }
            }
        };
    }

    /**
     * Validates and dispatches one command; each rejection is reported through onSendFail rather
     * than thrown, while failures in the reflective steps are rethrown. Checks run in this order:
     * security init, connection, command validity.
     */
    public final void sendCommand(final QuaririaVehicleCommand command, final VehicleCommandSendListener sendListener) {
        // A non-null result means security is not initialised; that exception becomes the send
        // failure.
        final QuaririaException checkResult = new SecurityInitChecker().getSecurityInfo().getStatus().checkInit(AppContextHolder.getContext());
        // Stored before the init check so that the early failure below already reaches this
        // caller's listener; the executor's later send results set it back to this caller's
        // listener through responseCallbackFor.
        this.sendListener = sendListener;
        if (checkResult != null) {
            // The response is built from the command so the listener still sees its VIN and
            // command code.
            responseCallback.onSendFail(new QuaririaVehicleCommandResponse().init(command), checkResult);
            return;
        }

        final String vin = command.getVin();
        // Looks up the session by VIN; an unknown VIN is treated as not connected. Runs before the
        // null check on command below, so command must be non-null.
        if (VehicleSessionRegistry.getInstance().get(vin) == null || !((VehicleConnector) VehicleSessionRegistry.getInstance().get(vin)).isConnected()) {    //车辆未连接
            LogUtils.i(VehicleCommandSender.class, "发送车控失败，车辆未连接");
            // 4006 is the not-connected code, also returned by sendPlaintextData.
            responseCallback.onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(4006));
            return;
        }
        if (command != null && command.isValid()) {
            // 反射创建对象，并以当前上下文调用其O00000o方法
            final Object checker;
            try {
                // The class is resolved from computed arguments and instantiated with its
                // no-argument constructor; any failure aborts the send without a listener call.
                checker = ((Class<?>) ClassResolver.resolve(27 + View.getDefaultSize(0, 0),
                        (char) (61224 + TextUtils.getOffsetAfter("", 0)), 1097 - TextUtils.indexOf("", '0')))
                        .getDeclaredConstructor().newInstance();
            } catch (Throwable t) {
                // Reflection wraps exceptions thrown by the target, for example in
                // InvocationTargetException, so the cause is rethrown when present to surface the
                // original error.
                final Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }
            // Falls back to the context held by ContextCache when the holder has none.
            Context context = AppContextHolder.getContext();
            if (context == null) {
                ContextCache.getInstance();
                context = ContextCache.getContext();
            }
            // Invokes O00000o on the object created above with a null callback; it must finish
            // before the executor starts, and an exception here propagates to the caller.
            try {
                ((Class<?>) ClassResolver.resolve(27 + (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        (char) (61223 - ExpandableListView.getPackedPositionChild(0L)),
                        1099 + TextUtils.indexOf("", '0', 0, 0)))
                        .getMethod("O00000o", Context.class, CheckCallbacks.CheckCallback.class).invoke(checker, context, null);
            } catch (Throwable t) {
                final Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }

            // The session is fetched again after the connection check above.
            final QuaririaVehicleProperty vehicleProperty = ((VehicleConnector) VehicleSessionRegistry.getInstance().get(vin)).getVehicleProperty();
            // The secure key is required only when the property exists and its policy equals 2; a
            // missing property gives false.
            final boolean isVehicleSecureKeyNeeded = (null != vehicleProperty && 2 == vehicleProperty.getVehicleSecureKeyPolicy());
            // The executor gets a wrapper bound to this call's listener, so its send results reach
            // this caller even if another sendCommand has since replaced the shared field.
            new VehicleCommandExecutor().setSecureKeyRequired(isVehicleSecureKeyNeeded).setCommand(command).setCallback(responseCallbackFor(sendListener)).execute();

        } else {
            LogUtils.e(VehicleCommandSender.class, "当前车控不支持");
            // 3000 marks invalid input here and in both plaintext methods.
            responseCallback.onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(3000, "当前车控不支持，请检查后再发送"));
        }

    }

    /**
     * Sends raw bytes without waiting for any result: returns 0 once the request is handed to the
     * VIN's sender, 3000 for null or empty data, 4006 when not connected, or the security check's
     * error code.
     */
    public final int sendPlaintextData(final String vin, final byte[] data) {
        int result;
        if (data != null && data.length != 0) {
            final QuaririaException checkResult = new SecurityInitChecker().getSecurityInfo().checkInit(AppContextHolder.getContext());

            if (checkResult != null) {
                LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，未安全初始化");
                return checkResult.getErrorCode();
            }
            if (VehicleSessionRegistry.getInstance().get(vin) == null || !((VehicleConnector) VehicleSessionRegistry.getInstance().get(vin)).isConnected()) {    //车辆未连接
                LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，车辆未连接");
                return 4006;
            }
            final BleUDPPlaintextRequest bleRequest = new BleUDPPlaintextRequest();
            bleRequest.setData(data);
            LogUtils.i(this, "发送明文数据：" + ByteTools.hexBytes2String(data));

            // Sender and device are looked up by the same VIN; an empty VIN passes a null device
            // handle instead of a map lookup.
            final BleRequestSender sender = (BleRequestSender) BleSenderRegistry.getInstance().get(vin);
            final BleDeviceMap deviceMap = BleDeviceRegistry.getDeviceMap();
            sender.send(TextUtils.isEmpty(vin) ? null : ((BleDevice) deviceMap.get(vin)).getDeviceHandle(),
                    bleRequest, writeCallback, receiveCallback);
            // 0 means queued for writing, not delivered; the write outcome is only logged.
            result = 0;
        } else {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，数据不合法");
            result = 3000;
        }
        return result;
    }

    // 蓝牙数据发送回调
    private BleWriteCallback writeCallback = new BleWriteCallback() {

        @Override
        public void onWriteSuccess(final int wholeType, final int subType, final byte[] data) {
            LogUtils.i(this, "明文数据写成功，数据为：" + ByteTools.hexBytes2String(data));
        }

        @Override
        public void onWriteFailure(final BleWriteError exception) {
            LogUtils.i(this, "明文数据写失败，原因为：" + exception.getReason());
        }
    };

    // 蓝牙数据接收回调
    private BleResponseListener receiveCallback = new BleResponseListener() {

        @Override
        public void onReceive(final Object data, final BleWholeProtocol response) {
        }

        @Override
        public void onFail(final BleFailure response) {
        }
    };


    /**
     * Callback form of sendPlaintextData: each outcome reaches callback, with the same error
     * codes, and the reflective step of sendCommand runs before the bytes are sent.
     */
    public final void sendPlaintextWithCallback(final String vin, final byte[] data, final QuaririaCallback callback) {
        if (data != null && data.length != 0) {
            final QuaririaException checkResult = new SecurityInitChecker().getSecurityInfo().checkInit(AppContextHolder.getContext());

            if (checkResult != null) {
                LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，未安全初始化");
                // A new exception carrying only the error code is passed on, not the original one.
                callback.onError(new QuaririaException(checkResult.getErrorCode()));
                return;
            }
            if (!((VehicleConnector) VehicleSessionRegistry.getInstance().get(vin)).isConnected()) {    //车辆未连接
                LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，车辆未连接");
                callback.onError(new QuaririaException(4006));
                return;
            }
            // 反射创建对象，并以当前上下文调用其O00000o方法
            final Object checker;
            try {
                final float length = PointF.length(0.0F, 0.0F);
                final long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // Same resolve-and-instantiate step as in sendCommand, with the same unwrapping on
                // failure.
                checker = ((Class<?>) ClassResolver.resolve(27 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                        (char) (61224 - Color.alpha(0)), 1097 + Long.signum(actionKeyTimeout)))
                        .getDeclaredConstructor().newInstance();
            } catch (Throwable t) {
                final Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }
            Context context = AppContextHolder.getContext();
            if (context == null) {
                ContextCache.getInstance();
                context = ContextCache.getContext();
            }
            try {
                final long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                ((Class<?>) ClassResolver.resolve(27 + TextUtils.getOffsetBefore("", 0),
                        (char) (61223 - TextUtils.lastIndexOf("", '0')), 1097 - Long.signum(packedPosition)))
                        .getMethod("O00000o", Context.class, CheckCallbacks.CheckCallback.class).invoke(checker, context, null);
            } catch (Throwable t) {
                final Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }
            final BleUDPPlaintextRequest bleRequest = new BleUDPPlaintextRequest();
            bleRequest.setData(data);
            LogUtils.i(this, "发送明文数据：" + ByteTools.hexBytes2String(data));

            final BleRequestSender sender = (BleRequestSender) BleSenderRegistry.getInstance().get(vin);
            final BleDeviceMap deviceMap = BleDeviceRegistry.getDeviceMap();
            sender.send(TextUtils.isEmpty(vin) ? null : ((BleDevice) deviceMap.get(vin)).getDeviceHandle(),
                    bleRequest, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(final int wholeType, final int subType, final byte[] data) {
                    // Success is signalled once the write completes; no vehicle response is
                    // awaited, since receiveCallback ignores it.
                    callback.onSuccess();
                }

                @Override
                public void onWriteFailure(final BleWriteError exception) {
                    LogUtils.i(this, "发送明文数据失败:" + exception.getCode() + ":" + exception.getReason());
                    // The write error's own code is only logged; the callback always gets code 1.
                    callback.onError(new QuaririaException(1));
                }
            }, receiveCallback);
        } else {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，数据不合法");
            callback.onError(new QuaririaException(3000));
        }
    }

    // 不声明受检异常地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
