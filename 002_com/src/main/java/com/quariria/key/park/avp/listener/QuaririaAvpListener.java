/*
 * Events a parking session reports to the app: parking requests, self-check, parking info,
 * arrival, pause and resume, completion and stop. Which ones fire, and when, is decided by the
 * session classes that receive this listener.
 */
package com.quariria.key.park.avp.listener;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;

public interface QuaririaAvpListener {
    void onArriveAtParkingSpace();

    void onParkingComplete(AvpResponse avpResponse);

    void onParkingPause(AvpResponse avpResponse);

    void onParkingResume();

    void onParkingStop(AvpResponse avpResponse);

    void onReceiveParkingInfo(AvpParkingInfo avpParkingInfo);

    void onReceiveParkingRequest();

    void onSelfCheckResult(AvpResponse avpResponse);
}
