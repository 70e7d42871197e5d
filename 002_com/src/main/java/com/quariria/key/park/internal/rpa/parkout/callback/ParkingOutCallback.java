/*
 * Declares the callbacks a park-out flow reports through: the command result with its response,
 * the check result, stop, completion, reset, pause and resume.
 */
package com.quariria.key.park.internal.rpa.parkout.callback;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;

public interface ParkingOutCallback {
	void onParkOutResult(int errorCode, QuaririaVehicleCommandResponse response);

	void onParkCheckResult(int errorCode);

	void onParkOutStop(int errorCode);

	void onParkOutComplete();

	void onParkOutReset();

	void onPause(int errorCode);

	void onResume();
}
