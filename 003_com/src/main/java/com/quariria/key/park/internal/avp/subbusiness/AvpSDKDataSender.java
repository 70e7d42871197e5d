/*
 * Builds the phone's 8-byte parking status frame and sends it repeatedly to one vehicle over BLE.
 * The parking-state methods set fields, and getPackageData packs those fields on every
 * getAvpSDKDataRequest call, which also advances the heartbeat bit and the 4-bit counter.
 * startHandShake starts a background loop, as does cancelParking when sending was off. The loop
 * runs while canSendData is true, sends one frame at a time and waits up to 3 seconds for its
 * write callback. It ends when canSendData is cleared by stopSendData, onDisconnect, the delayed
 * task posted on complete or cancel, or a lost connection.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import android.os.Handler;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.park.internal.avp.request.AvpSDKDataRequest;
import com.quariria.key.park.internal.avp.subbusiness.constant.RpaDeviceFailReason;
import com.quariria.key.park.internal.avp.subbusiness.constant.RpaDeviceStatus;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.SystemUtil;

public class AvpSDKDataSender {
  private static final String TAG = "AvpSDKDataSender";

  private final AvpSDKDataRequest avpSDKDataRequest;
  private final String connectVin;
  /**
   * 4-bit frame counter from 0 to 15, wrapped by getMsgCount.
   */
  private int msgCount = 0;

  /**
   * Alternates between 0 and 1 on each frame and is placed in bit 7 of byte 6.
   */
  private byte heartBeat = 0;
  private int sbmRPADeviceSt;
  private int rpaButtonStatus, rpaButtonStatusValid;
  private int rpaCancelButtonStatus, rpaCancelButtonStatusValid;
  private int initGestureStatus;
  private boolean canSendData;
  private int pathSelect;
  private int failReason;

  private int avpAgree;
  /**
   * Placed in bit 4 of byte 0. startHandShake sets it to 1 and cancelParking sets it to 0.
   */
  private int checkRequest = 0;

  public AvpSDKDataSender(String connectedVin) {
    connectVin = connectedVin;
    avpSDKDataRequest = new AvpSDKDataRequest();
    canSendData = false;
    ParkingBleManager.getInstance().resetParkingSender(connectedVin);
  }

  /**
   * Does not touch checkRequest, avpAgree or initGestureStatus, so those keep their last values.
   */
  public void reset() {
    canSendData = false;
    msgCount = 0;
    heartBeat = 0;
    pathSelect = 0;
    sbmRPADeviceSt = 0;
    failReason = 0;
    rpaButtonStatus = 0;
    rpaButtonStatusValid = 0;
    rpaCancelButtonStatus = 0;
    rpaCancelButtonStatusValid = 0;
  }

  public void setCheckRequest(int checkRequest) {
    this.checkRequest = checkRequest;
  }

  public void setCanSendData(boolean canSendData) {
    this.canSendData = canSendData;
  }

  public boolean isCanSendData() {
    return canSendData;
  }

  public void stopSendData() {
    setCanSendData(false);
  }

  // 设置报错原因
  public void setFailReason(int reason) {
    this.failReason = reason;
  }

  /**
   * Each call packs the current state into a new frame and uses up one heartbeat and counter
   * value. Bytes 4 and 5 stay 0. Byte 7 is the signed sum of bytes 0 to 6, XORed with 0xff and cut
   * to a byte. Example: 0x20, 0x50, 0, 0, 0, 0 and 0x81 (-127) sum to -15, and -15 ^ 0xff = -242,
   * whose low byte is 0x0E.
   */
  private byte[] getPackageData() {
    // Fields are joined with + rather than |, so each value must fit its bit width or it carries
    // into the next field. In byte 0, sbmRPADeviceSt gets 3 bits, checkRequest 1 bit and
    // pathSelect 4 bits.
    byte[] bytes = new byte[8];
    // device status, check request and selected path
    bytes[0] = (byte)((sbmRPADeviceSt << 5) + (checkRequest << 4) + pathSelect);
    // phone battery capacity
    bytes[1] = (byte) SystemUtil.getBatteryCapacity(AppContextProvider.getAppContext());
    // fail reason
    bytes[2] = (byte)(failReason << 4);
    // agree, gesture and button states
    bytes[3] = (byte)((avpAgree << 5) + (initGestureStatus << 4) + (rpaCancelButtonStatusValid << 3) + (rpaCancelButtonStatus << 2) + (rpaButtonStatusValid << 1) + rpaButtonStatus);
    // heartbeat and message counter
    bytes[6] = (byte) ((getAndChangeHeartBeat() << 7) + getMsgCount());
    // 校验字节(checksum)
    bytes[7] = (byte) ((bytes[0] + bytes[1] + bytes[2] + bytes[3] + bytes[4] + bytes[5] + bytes[6]) ^ 0xff);
    return bytes;
  }

  /**
   * Returns the current bit and flips it, so successive frames carry 0, 1, 0, 1.
   */
  private byte getAndChangeHeartBeat() {
    byte result = heartBeat;
    heartBeat = heartBeat == 0 ?(byte) 1:(byte) 0;
    return result;
  }

  /**
   * Same wrap rule as the frame counter: values outside 0..15 restart at 0, so the sequence runs
   * 15, 0, 1.
   */
  private int getMsgCount() {
    if (msgCount > 0x0f || msgCount < 0) {
      msgCount = 0x00;
    }
    return msgCount++;
  }

  /**
   * Refreshes and returns one shared request object, so each call overwrites the bytes of the
   * previous frame.
   */
  public AvpSDKDataRequest getAvpSDKDataRequest() {
    avpSDKDataRequest.setSendBytes(getPackageData());
    return avpSDKDataRequest;
  }

  /**
   * Marks the device ready with no failure and a check requested, then starts a sender thread.
   */
  public void startHandShake() {
    this.sbmRPADeviceSt = RpaDeviceStatus.RD_READY;
    this.failReason = RpaDeviceFailReason.RD_NO_FAILURE;
    this.checkRequest = 1;
    setCanSendData(true);
    startIntervalSender();
  }

  public void startParking() {
    LogUtils.i(this, "enter dataSender startParking");

    rpaButtonStatus = 1; // press park action.
    rpaButtonStatusValid= 1; // set button status valid.
    initGestureStatus= 1;

    rpaCancelButtonStatus = 0;
    rpaCancelButtonStatusValid = 0;
  }

  public void pauseParking() {
    LogUtils.i(this, "enter dataSender pauseParking");

    rpaButtonStatus = 0; // set no action, normal reset.
    rpaButtonStatusValid= 0;
    initGestureStatus= 0;

    rpaCancelButtonStatus = 0;
    rpaCancelButtonStatusValid = 0;
  }

  /**
   * Clears the button flags at once, but frames keep going out for 2000 ms until the posted task
   * clears canSendData.
   */
  public void completeParking() {
    LogUtils.i(this, "enter dataSender completeParking");

    rpaButtonStatus = 0;
    rpaButtonStatusValid= 0;
    initGestureStatus= 0;

    rpaCancelButtonStatus = 0;
    rpaCancelButtonStatusValid = 0;

    ((Handler) MainHandler.getInstance()).postDelayed(new Runnable() {
      @Override public void run() {
        setCanSendData(false);
      }
    }, 2000);
  }

  /**
   * Sets the cancel flags, marks the device inactive and clears checkRequest and the path. It
   * schedules a stop after 2000 ms and restarts the loop if it had stopped, so that frames
   * carrying the cancel go out.
   */
  public void cancelParking() {
    LogUtils.i(this, "enter dataSender cancelParking");

    rpaButtonStatus = 0;
    rpaButtonStatusValid= 0;
    initGestureStatus= 0;

    rpaCancelButtonStatus = 1;
    rpaCancelButtonStatusValid = 1;

    sbmRPADeviceSt = RpaDeviceStatus.RD_INACTIVE;
    checkRequest = 0;
    selectPath(0);

    ((Handler) MainHandler.getInstance()).postDelayed(new Runnable() {
      @Override public void run() {
        setCanSendData(false);
      }
    }, 2000);

    // let parking data continue send data.
    if (!canSendData) {
      setCanSendData(true);
      startIntervalSender();
    }
  }

  public void onDisconnect() {
    setCanSendData(false);
  }

  public void selectPath(int pathSelect) {
    this.pathSelect = pathSelect;
  }

  /**
   * Wakes the loop once the current frame's write callback fires, whether the write succeeded or
   * failed.
   */
  private final Object mutex = new Object();

  private void startIntervalSender() {
    new Thread(new Runnable() {
      @Override public void run() {
        loop();
      }
    }).start();
  }

  private void loop() {
    LogUtils.i(this, "开始发送泊车数据");
    // Each pass sends one frame from a new thread and blocks on mutex for up to 3 seconds. The
    // pace therefore follows write completion, with at least one frame every 3 seconds.
    while (isCanSendData()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          final long timeMillis = System.currentTimeMillis();
          ParkingBleManager.getInstance()
              .send(connectVin, getAvpSDKDataRequest(), new BleWriteCallback() {
                @Override public void onWriteSuccess(int code, int serialCode, byte[] data) {
                  LogUtils.i(this, "泊车数据写数据成功数据为：" + ByteTools.hexBytes2String(data)
                      + "耗时：" + (System.currentTimeMillis() - timeMillis));
                  synchronized (mutex) {
                    mutex.notify();
                  }
                }

                @Override public void onWriteFailure(WriteError exception) {
                  LogUtils.i(this, "=====泊车数据写数据失败，耗时："
                      + (System.currentTimeMillis() - timeMillis));
                  synchronized (mutex) {
                    mutex.notify();
                  }
                }
              }, null);
        }
      }).start();
      synchronized (mutex) {
        try {
          mutex.wait(3 * 1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      // Checks the link after each frame and ends the loop if the device is disconnected. The
      // dispatcher must return a connector for connectVin here.
      BleBizConnector bleDevice = BleEventDispatcher.getInstance().get(connectVin);
      if (!bleDevice.isConnected()) {
        LogUtils.i(TAG, "device is not connect, stop send data");
        setCanSendData(false);
      }
    }
    LogUtils.i(this, "泊车数据结束发送");
  }
}
