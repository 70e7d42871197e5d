/*
 * Mutable holder pairing an error code with a vehicle response; ParkOutCommand fills it, with 0
 * meaning success, and returns it from execute.
 */
package com.quariria.key.park.internal.rpa.parkout.command.result;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;

public class ParkOutResult {
	private int errorCode;
	private QuaririaVehicleCommandResponse response;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public QuaririaVehicleCommandResponse getResponse() {
		return response;
	}

	public void setResponse(QuaririaVehicleCommandResponse response) {
		this.response = response;
	}
}
