/*
 * Sends a park-out command to a connected vehicle and blocks the caller until the command listener
 * reports back. execute starts a worker thread that sends the command through CommandSender, then
 * waits on parkOutMutex. The listener routes every outcome through handleCommandResult, which
 * turns vehicle result and reason codes into an error code. onReceiveParkOutResult stores that
 * code in the shared ParkOutResult and wakes the waiting caller.
 */
package com.quariria.key.park.internal.rpa.parkout.command;

import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.compat.stone.business.blebusiness.command.CommandSender;
import com.quariria.key.compat.stone.business.listener.SDKCompatVehicleCommandListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkException;
import com.quariria.key.park.internal.rpa.parkout.command.result.ParkOutResult;

public class ParkOutCommand {

	/**
	 * Reused across calls: every execute returns this same instance, so a later call overwrites
	 * what an earlier caller still holds.
	 */
	private final ParkOutResult parkOutResult;
	private final Object parkOutMutex;

	public ParkOutCommand() {
		parkOutResult = new ParkOutResult();
		parkOutMutex = new Object();
	}

	public ParkOutResult execute(final String vin) {
		// Without a connection no command is sent, and the result is error 4006 with an empty
		// response.
		if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
			parkOutResult.setErrorCode(4006);
			parkOutResult.setResponse(new QuaririaVehicleCommandResponse());
			return parkOutResult;
		}
		// The worker thread starts while this monitor is held, and onReceiveParkOutResult must
		// take the same monitor to notify, so the wake-up cannot arrive before wait() releases it.
		synchronized (parkOutMutex) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					new CommandSender()
							.setCommand(getParkingOutCommand(vin))
							.setCommandListener(commandListener).onStart();
				}
			}).start();
			try {
				parkOutMutex.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interruption the result becomes 10020; the notifyAll inside runs on this
				// thread, which already holds the monitor.
				onReceiveParkOutResult(10020, new QuaririaVehicleCommandResponse());
			}
		}
		return parkOutResult;
	}

	/**
	 * The fields are set before the notify so the woken caller reads the new code and response.
	 */
	private void onReceiveParkOutResult(int errorCode, QuaririaVehicleCommandResponse response) {
		parkOutResult.setErrorCode(errorCode);
		parkOutResult.setResponse(response);
		synchronized (parkOutMutex) {
			parkOutMutex.notifyAll();
		}
	}

	private final SDKCompatVehicleCommandListener commandListener = new SDKCompatVehicleCommandListener() {
		@Override
		public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
			super.onExecuteSuccess(response);
			handleCommandResult(true, response, QuaririaParkException.toQuaririaException(0));
		}

		@Override
		public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException exception) {
			super.onExecuteFail(response, exception);
			handleCommandResult(false, response, exception);
		}

		@Override
		public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException exception) {
			super.onSendFail(response, exception);
			handleCommandResult(false, response, exception);
		}
	};

	/**
	 * response is read before the success check, so it must be non-null on every path. A failure
	 * keeps the listener's exception code unless a mapping below applies: result 2 with reason 9
	 * gives 10023, result 3 with reason 4 gives 10021, and result 3 with any other reason gives
	 * 10020.
	 */
	private void handleCommandResult(boolean success, QuaririaVehicleCommandResponse response, QuaririaException exception) {
		LogUtils.i(this, "泊出指令执行结果：" + success);
		int result = response.getResult();
		int reason = response.getReason();
		if (success) {
			onReceiveParkOutResult(0, response);
		} else {
			// map vehicle result/reason codes to park-out error codes
			if (result == 2) {
				switch (reason) {
					case 2:
						exception = QuaririaParkException.toQuaririaException(10022);
						break;
					case 3:
						exception = QuaririaParkException.toQuaririaException(10029);
						break;
					case 4:
						exception = QuaririaParkException.toQuaririaException(10024);
						break;
					case 5:
						exception = QuaririaParkException.toQuaririaException(10031);
						break;
					case 6:
						exception = QuaririaParkException.toQuaririaException(10030);
						break;
					case 9:
						exception = QuaririaParkException.toQuaririaException(10023);
						break;
					case 10:
						exception = QuaririaParkException.toQuaririaException(10025);
						break;
					case 11:
						exception = QuaririaParkException.toQuaririaException(10026);
						break;
					case 12:
						exception = QuaririaParkException.toQuaririaException(10027);
						break;
					case 13:
						exception = QuaririaParkException.toQuaririaException(10028);
						break;
					default:
						break;
				}
			} else if (result == 3) {
				if (reason == 4) {
					exception = QuaririaParkException.toQuaririaException(10021);
				} else {
					exception = QuaririaParkException.toQuaririaException(10020);
				}
			}
			onReceiveParkOutResult(exception.getErrorCode(), response);
		}
	}

	/**
	 * Fixed three-byte payload for the given VIN, with a timeout of 30 in the builder's unit.
	 */
	private QuaririaVehicleCommand getParkingOutCommand(String vin) {
		byte[] data = {0x25, 0x01, 0x01};
		return new QuaririaVehicleCommand.Builder()
				.setVin(vin)
				.initWithData(data)
				.setTimeout(30).create();
	}
}
