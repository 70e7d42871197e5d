/*
 * Sends vehicle control commands and raw plaintext data to a connected vehicle over BLE, then
 * passes each result to whichever listener is registered. sendCommand runs the initialization and
 * BLE checks, a connection check for the command's VIN, a validity check and a runtime check. It
 * then hands the command to a CommandSender whose listener forwards to the shared
 * internalCommandListener proxy. The proxy picks one target in order: the deprecated
 * VckCommandListener, then the per-call send listener for send events, then the general
 * VehicleCommandListener. The sendUnreliableData overloads skip command building and pass the
 * bytes straight to the per-VIN BLE data sender as a plaintext request.
 */
package com.quariria.key.business.command;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.bean.VckCommandBean;
import com.quariria.key.compat.stone.business.blebusiness.command.CommandSender;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.business.listener.SDKCompatVehicleCommandListener;
import com.quariria.key.compat.stone.business.listener.VckCommandListener;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.tools.ByteTools;

import java.util.ArrayList;

/**
 * 车控
 */
public class VehicleCommandBusiness {
    /**
     * Returns the singleton; the constructor is private, so this is the only way callers obtain an
     * instance.
     */
    public static VehicleCommandBusiness getInstance() {
        return instance;
    }

    /**
     * Created during class initialization, so getInstance never returns null.
     */
    private static VehicleCommandBusiness instance = new VehicleCommandBusiness();

    /**
     * SDK中的车控命令监听
     */
    private VehicleCommandListener vehicleCommandListener;

    /**
     * SDK中的车控发送监听
     */
    private VehicleCommandSendListener vehicleCommandSendListener;


    private VehicleCommandBusiness() {
    }

    private VehicleCommandListener getVehicleCommandListener() {
        return vehicleCommandListener;
    }

    /**
     * The general listener receives every event type only while no VckCommandListener is set,
     * because that listener takes precedence for all events.
     */
    public void setVehicleCommandListener(VehicleCommandListener vehicleCommandListener) {
        this.vehicleCommandListener = vehicleCommandListener;
    }

    /**
     * 海奕盾中车控命令监听
     */
    private VckCommandListener vckCommandListener = null;

    private VckCommandListener getVckCommandListener() {
        return vckCommandListener;
    }

    /**
     * While this is non-null it receives every send and execute event and the other listeners get
     * none of them. Responses are converted by transform and errors by toVckException.
     */
    @Deprecated
    public void setVckCommandListener(VckCommandListener vckCommandListener) {
        this.vckCommandListener = vckCommandListener;
    }

    /**
     * 车控发送监听
     */
    private VehicleCommandSendListener getVehicleCommandSendListener() {
        return vehicleCommandSendListener;
    }

    /**
     * Holds one send listener at a time; each sendCommand call overwrites it, with null when the
     * one-argument overload is used.
     */
    private void setVehicleCommandSendListener(VehicleCommandSendListener vehicleCommandSendListener) {
        this.vehicleCommandSendListener = vehicleCommandSendListener;
    }

    /**
     * 内部的命令监听代理
     */
    private SDKCompatVehicleCommandListener getInternalCommandListener() {
        return internalCommandListener;
    }

    /**
     * 发送指令
     * <p>
     * 默认没有发送结果回调。
     * 若需要发送结果的回调，请使用 sendCommand(QuaririaVehicleCommand, VehicleCommandSendListener)
     */
    public void sendCommand(QuaririaVehicleCommand command) {
        // Passing null clears any send listener left by an earlier call, so send results then fall
        // through to the general VehicleCommandListener.
        sendCommand(command, null);
    }

    /**
     * 发送指令
     */
    public void sendCommand(QuaririaVehicleCommand command, VehicleCommandSendListener sendListener) {
        // The checker returns null when initialization and BLE pass, otherwise an exception that
        // is reported through onSendFail below.
        QuaririaException exception = new BizBaseChecker()
                .setCheckInit(true)
                .setCheckBLE(true)
                .onCheck(InitBusiness.getAppContext());

        // This is stored before the checks so that early failures also reach this call's send
        // listener. Later send results are bound to this call's listener by commandListenerFor.
        setVehicleCommandSendListener(sendListener);

        // Early failures go straight to the proxy rather than through commandListenerFor, so they
        // are routed with the field set just above and are also recorded by CommandResultRecorder.
        if (null != exception) {
            getInternalCommandListener()
                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                            exception);
            return;
        }

        String vin = command.getVin();
        // 4006 is the code for a vehicle that is not connected, the same value sendUnreliableData
        // returns in this case.
        if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
            LogUtils.i(VehicleCommandBusiness.class, "发送车控失败，车辆未连接");
            getInternalCommandListener()
                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                            new QuaririaException(4006));
            return;
        }

        // Commands that fail isValid are rejected with code 3000 before the runtime check and
        // before any BLE traffic.
        if (null == command || !command.isValid()) {
            LogUtils.e(VehicleCommandBusiness.class, "当前车控不支持");
            getInternalCommandListener()
                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                            new QuaririaException(3000,
                                    "当前车控不支持，请检查后再发送")
                    );
            return;
        }

        // Runs the runtime check before anything is sent; its result is not used by this method.
        new DKRuntime().check(ContextHolder.get(), null);

        // Whether the connection is PKI-based is read from the stored vehicle property for this
        // VIN and handed to the sender.
        boolean isPKI = ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty());

        // onStart hands the command off, and results arrive later through the listener built by
        // commandListenerFor.
        new CommandSender()
                .setPKI(isPKI)
                .setCommand(command)
                .setCommandListener(commandListenerFor(sendListener))
                .onStart();
    }

    /**
     * Binds the send listener of one call to its sender, so that its send result reaches that
     * call's listener through the shared proxy even when a later call has replaced the field.
     */
    private SDKCompatVehicleCommandListener commandListenerFor(final VehicleCommandSendListener sendListener) {
        // Send results put this call's listener back into the field and dispatch it while holding
        // the instance lock, so another result cannot replace the field between the set and the
        // read inside these blocks. Execute and raw-data events skip the lock and the field,
        // because the proxy never routes them to the send listener.
        return new SDKCompatVehicleCommandListener() {
            @Override
            public void onSendSuccess(QuaririaVehicleCommandResponse response) {
                synchronized (VehicleCommandBusiness.this) {
                    setVehicleCommandSendListener(sendListener);
                    getInternalCommandListener().onSendSuccess(response);
                }
            }

            @Override
            public void onSendFail(QuaririaVehicleCommandResponse bean, QuaririaException e) {
                synchronized (VehicleCommandBusiness.this) {
                    setVehicleCommandSendListener(sendListener);
                    getInternalCommandListener().onSendFail(bean, e);
                }
            }

            @Override
            public void onExecuting(QuaririaVehicleCommandResponse response) {
                getInternalCommandListener().onExecuting(response);
            }

            @Override
            public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
                getInternalCommandListener().onExecuteSuccess(response);
            }

            @Override
            public void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse response, ArrayList<Integer> warnings) {
                getInternalCommandListener().onExecuteSuccessWithWarnings(response, warnings);
            }

            @Override
            public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
                getInternalCommandListener().onExecuteFail(response, e);
            }

            @Override
            public void onReceiveCommandRawData(byte[] bytes, QuaririaException e) {
                getInternalCommandListener().onReceiveCommandRawData(bytes, e);
            }

            @Override
            public boolean isEnableCommandRawDataReturn() {
                return getInternalCommandListener().isEnableCommandRawDataReturn();
            }
        };
    }

    /**
     * SDK中的指令监听代理
     */
    private SDKCompatVehicleCommandListener internalCommandListener = new SDKCompatVehicleCommandListener() {
        // Send success goes to exactly one target: the Vck listener, else the current send
        // listener, else the general listener; with none set, nothing is called.
        @Override
        public void onSendSuccess(QuaririaVehicleCommandResponse response) {
            if (null != getVckCommandListener()) {
                getVckCommandListener().onSendSuccess(transform(response));
                return;
            } else if (null != getVehicleCommandSendListener()) {
                getVehicleCommandSendListener().onSendSuccess(response);
            } else if (null != getVehicleCommandListener()) {
                getVehicleCommandListener().onSendSuccess(response);
            }
        }

        @Override
        public void onSendFail(QuaririaVehicleCommandResponse bean, QuaririaException e) {
            // Recorded before dispatch, so the failure is kept even when no listener is
            // registered.
            CommandResultRecorder.onSendFail(bean, e);

            if (null != getVckCommandListener()) {
                // The Vck listener receives a bean holding only the VIN and the command code, with
                // the error converted by toVckException.
                getVckCommandListener().onSendFail(transform(bean), e.toVckException());
                return;
            } else if (null != getVehicleCommandSendListener()) {
                getVehicleCommandSendListener().onSendFail(bean, e);
            } else if (null != getVehicleCommandListener()) {
                getVehicleCommandListener().onSendFail(bean, e);
            }

        }

        @Override
        public void onExecuting(QuaririaVehicleCommandResponse response) {
            // Execution progress never reaches the send listener; only the Vck listener or the
            // general listener sees it.
            if (null != getVckCommandListener()) {
                getVckCommandListener().onExecuting(transform(response));
                return;
            } else if (null != getVehicleCommandListener()) {
                getVehicleCommandListener().onExecuting(response);
            }
        }

        @Override
        public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
            // Recorded before dispatch, as for send and execute failures.
            CommandResultRecorder.onExecuteSuccess(response);

            if (null != getVckCommandListener()) {
                getVckCommandListener().onExecuteSuccess(transform(response), new ArrayList<Integer>());//没有警告信息，所以这里传空数组
                return;
            } else if (null != getVehicleCommandListener()) {
                getVehicleCommandListener().onExecuteSuccess(response);
            }

        }

        @Override
        public void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse response, ArrayList<Integer> warnings) {
            // With warnings, the Vck listener gets the warning list, while the general listener is
            // called through plain onExecuteSuccess and does not receive the warnings.
            if (null != getVckCommandListener()) {
                getVckCommandListener().onExecuteSuccess(transform(response), warnings);
                return;
            } else if (null != getVehicleCommandListener()) {
                getVehicleCommandListener().onExecuteSuccess(response);
            }
        }

        @Override
        public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
            // Recorded before dispatch, so the failure is kept whichever listener is set.
            CommandResultRecorder.onExecuteFail(response, e);

            if (null != getVckCommandListener()) {
                getVckCommandListener().onExecuteFailure(transform(response), e.toVckException());
                return;
            } else if (null != getVehicleCommandListener()) {
                getVehicleCommandListener().onExecuteFail(response, e);
            }
        }

        @Override
        public void onReceiveCommandRawData(byte[] bytes, QuaririaException e) {
            // Raw reply bytes go only to the general listener, and only while no Vck listener is
            // set.
            if (null == getVckCommandListener() && null != getVehicleCommandListener()) {
                getVehicleCommandListener().onReceiveCommandRawData(bytes, e);
                return;
            }
        }

        @Override
        public boolean isEnableCommandRawDataReturn() {
            // Raw data return is off whenever a Vck listener is set or no general listener exists;
            // otherwise the general listener decides.
            if (null == getVckCommandListener() && null != getVehicleCommandListener()) {
                return getVehicleCommandListener().isEnableCommandRawDataReturn();
            }

            return false;
        }

    };

    /**
     * Copies only the VIN and the command code; no other response field is carried into the bean.
     */
    private VckCommandBean transform(QuaririaVehicleCommandResponse response) {
        VckCommandBean vckBean = new VckCommandBean();
        vckBean.setVin(response.getVin());
        vckBean.setCommand(response.getCommandCode());
        return vckBean;
    }

    /**
     * 发送无加密无压缩原始数据
     *
     * <p>
     * 该方法受以下条件限制：
     * 1. 需在SDK已初始化
     * 2. 需在车辆连接成功状态
     * 3. 需在车辆安全初始化成功
     *
     * @param vin     车辆VIN
     * @param rawData 数据
     * @return 0-成功，其他-失败
     */
    public int sendUnreliableData(String vin, byte[] rawData) {
        // Null or empty data returns 3000 before any other check, so a zero-length array never
        // reaches the sender.
        if (null == rawData || 0 == rawData.length) {
            LogUtils.d(VehicleCommandBusiness.class, "发送UDP数据失败，数据不合法");
            return 3000;
        }

        // Only the initialization check is enabled here, while sendCommand also enables the BLE
        // check.
        QuaririaException exception = new BizBaseChecker()
                .setCheckInit(true)
                .onCheck(InitBusiness.getAppContext());

        if (null != exception) {
            LogUtils.d(VehicleCommandBusiness.class, "发送UDP数据失败，未安全初始化");
            return exception.getErrorCode();
        }

        // Returns 4006 for a VIN that is not connected, the same code sendCommand reports.
        if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
            LogUtils.d(VehicleCommandBusiness.class, "发送UDP数据失败，车辆未连接");
            return 4006;
        }

        new DKRuntime().check(ContextHolder.get(), null);

        // The bytes are wrapped in a plaintext request without building a vehicle command.
        BleUDPPlaintextRequest request = new BleUDPPlaintextRequest();
        request.setData(rawData);

        LogUtils.i(this, "发送明文数据：" + ByteTools.hexBytes2String(rawData));

        // The write result only reaches rawDataWriteCallback, which logs it, so the 0 returned
        // below means the request was handed to the sender, not that it was written.
        BleDataSenderManager.getInstance()
                .get(vin)
                .send(
                        BleConnectManager.getInstance().getBleDevice(vin),
                        request, rawDataWriteCallback, rawDataReceiveCallback);

        return 0;
    }

    /**
     * 发送无加密无压缩原始数据
     * <p>
     * 该方法受以下条件限制：
     * 1. 需在SDK已初始化
     * 2. 需在车辆连接成功状态
     * 3. 需在车辆安全初始化成功
     */
    public void sendUnreliableData(String vin, byte[] rawData, final QuaririaCallback callback) {
        // Same checks and codes as the int overload, but each early return reports through
        // callback.onError, so callback is dereferenced on those paths.
        if (null == rawData || 0 == rawData.length) {
            LogUtils.d(VehicleCommandBusiness.class, "发送UDP数据失败，数据不合法");
            callback.onError(new QuaririaException(3000));
            return;
        }

        QuaririaException exception = new BizBaseChecker()
                .setCheckInit(true)
                .onCheck(InitBusiness.getAppContext());

        if (null != exception) {
            LogUtils.d(VehicleCommandBusiness.class, "发送UDP数据失败，未安全初始化");
            // A new exception is built from only the error code of the checker's exception.
            callback.onError(new QuaririaException(exception.getErrorCode()));
            return;
        }

        if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
            LogUtils.d(VehicleCommandBusiness.class, "发送UDP数据失败，车辆未连接");
            callback.onError(new QuaririaException(4006));
            return;
        }

        new DKRuntime().check(ContextHolder.get(), null);

        BleUDPPlaintextRequest request = new BleUDPPlaintextRequest();
        request.setData(rawData);

        LogUtils.i(this, "发送明文数据：" + ByteTools.hexBytes2String(rawData));

        BleDataSenderManager.getInstance()
                .get(vin)
                .send(
                        BleConnectManager.getInstance().getBleDevice(vin),
                        request, new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                // Success comes from the BLE write callback, so it means the write
                                // completed, not that the vehicle replied; replies go to the
                                // shared rawDataReceiveCallback.
                                callback.onSuccess();
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                LogUtils.i(this, "发送明文数据失败:" + exception.getCode() + ":" + exception.getDescription());
                                // Write failures reach the caller as code 1; the BLE code and
                                // description appear only in the log line above.
                                callback.onError(
                                        new QuaririaException(
                                                1
                                        )
                                );
                            }
                        }, rawDataReceiveCallback);
    }

    /**
     * Shared write callback for the int overload; it only logs, so callers of that overload get no
     * write result.
     */
    private BleWriteCallback rawDataWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i(this, "明文数据写成功，数据为：" + ByteTools.hexBytes2String(justWrite));
        }

        @Override
        public void onWriteFailure(BleException exception) {
            LogUtils.i(this, "明文数据写失败，原因为：" + exception.getDescription());
        }
    };

    /**
     * Shared receive callback for both overloads; its bodies are empty, so replies and receive
     * failures for plaintext data get no handling in this class.
     */
    private BleOnReceiveCallback rawDataReceiveCallback = new BleOnReceiveCallback() {
        @Override
        public void onReceive(Object data, BleWholeProtocol wholeProto) {

        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException e) {

        }
    };
}
