/*
 * Drives the BLE link to one vehicle module. startConnectDevice scans for the named car, and the
 * first result seen while scanning starts a connection through a DKBleManager that is built on
 * first use. The manager then reports back through the IBleManagerCallback methods here. The
 * bleState field decides whether scan results are still acted on. Connect, notify, MTU and write
 * results go to the callback stored by the matching request method, and received bytes go to the
 * BleSession registered under the vin.
 */
package com.quariria.key.multi.business.core;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.ble.resend.BleSession;
import com.quariria.key.ble.scan.BleConnectManager;
import com.quariria.key.ble.scan.ScanParams;
import com.quariria.key.compat.stone.business.listener.BleScanListener;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.WriteErrorCode;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.factory.BleSessionFactory;
import com.quariria.key.multi.bluetooth.DKBleManager;
import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;
import com.quariria.key.multi.bluetooth.model.DKBleDevice;
import com.quariria.key.multi.business.core.callback.DKConnectCallback;
import com.quariria.key.multi.business.core.callback.DKMtuCallback;
import com.quariria.key.multi.business.core.callback.DKNotifyCallback;
import com.quariria.key.tools.ByteTools;

public class BleService implements IBleManagerCallback {

  private DKMtuCallback mtuCallback;
  private DKNotifyCallback notifyCallback;
  private String vin;
  private String deviceName;
  private BleWriteCallback writeCallback;
  private DKBleManager bleManager;
  /**
   * Values used here: 0 before any connect, 1 while scanning, 3 while connecting, and 2, 4 or 5 as
   * copied from onConnectStateChanged.
   */
  private int bleState = 0;
  private DKConnectCallback connectCallback;
  private ScanParams bleTarget;

  public BleService(String vin) {
    this.vin = vin;
  }

  private void setBleState(int bleState) {
    this.bleState = bleState;
  }

  private int getBleState() {
    return bleState;
  }

  /**
   * Runs only from connectDevice when no manager exists yet, so a single manager is reused across
   * reconnects; the same object is the callback for all manager events.
   */
  private void initBleManager() {
    bleManager =
        new DKBleManager.Builder()
            .setCallback(this)
            .setServiceUUID("0000ffa0-0000-1000-8000-00805f9b34fb")
            .setWriteUUID("0000ffa1-0000-1000-8000-00805f9b34fb")
            .setNotifyUUID("0000ffa2-0000-1000-8000-00805f9b34fb")
            .create();
  }

  public void startConnectDevice(Context context,
                                 String carName,
                                 String matchKey,
                                 @NonNull DKConnectCallback connectCallback) {
    this.deviceName = carName;
    // 1: scanning
    setBleState(1);
    this.connectCallback = connectCallback;
    bleTarget = new ScanParams.ScanParamsBuilder()
        .setDeviceName(carName)
        .setMatchKey(matchKey)
        .setScanListener(new BleScanListener() {
          @Override
          public void onScanResult(ScanResult scanResult, String mac) {
            // connectDevice moves the state to 3, so only the first result while scanning starts a
            // connection and later results are ignored.
            if (getBleState() == 1) {
              onFindDevice(context, scanResult);
              LogUtils.i("BleService","扫描到了设备" + scanResult.getDevice().getName());
            }
          }

          @Override
          public void onScanFailed(int errorCode) {
            connectCallback.onScanFailed();
          }
        })
        .build()
        .prepare();
    BleConnectManager.getInstance().startScan(bleTarget);
  }

  private void onFindDevice(Context context, ScanResult scanResult) {
    connectCallback.onScanResult(scanResult);
    DKBleDevice device = new DKBleDevice(scanResult);
    connectDevice(context, device);
  }


  private void connectDevice(Context context, DKBleDevice device) {
    // 3: connecting
    setBleState(3);
    // startNotify, setMtu and sendData call bleManager directly, so they must come after a device
    // has been found and connectDevice has run.
    if (bleManager == null) {
      initBleManager();
    }
    bleManager.connectDevice(context, device);
  }

  public void disConnect() {
    // Stops the scan as well, so a disconnect made while still scanning ends the search too.
    BleConnectManager.getInstance().stopScan(bleTarget);
    if (bleManager != null) {
      bleManager.disConnect();
    }
  }


  @Override
  public void onConnectStateChanged(int state) {
    // Only states 2, 4 and 5 update bleState, and 4 also ends the scan; every state, listed or
    // not, is still passed to connectCallback.
    if (state == 4) {
      setBleState(state);
      BleConnectManager.getInstance().stopScan(bleTarget);
    } else if (state == 2) {
      setBleState(state);
    } else if (state == 5) {
      setBleState(state);
    }
    connectCallback.onConnectResult(state);
  }

  public void startNotify(DKNotifyCallback notifyCallback) {
    this.notifyCallback = notifyCallback;
    bleManager.openBleNotify();
  }

  @Override
  public void onNotifyResult(boolean result) {
    if (notifyCallback != null) {
      notifyCallback.onNotifyResult(result);
    }
  }

  @Override
  public void onWriteResult(final boolean result, final byte[] writeData, String device) {
      if (writeCallback == null) {
          return;
      }
    if (result) {
      writeCallback.onWriteSuccess(1, 1, writeData);
    } else {
      writeCallback.onWriteFailure(new WriteErrorCode(101));
    }
  }

  public void setMtu(int requestMtu, DKMtuCallback callback) {
    this.mtuCallback = callback;
    bleManager.setMtu(requestMtu);
  }

  @Override
  public void onSetMtuResult(boolean result) {
    if (mtuCallback != null) {
      mtuCallback.onSetMtuResult(result);
    }
  }


  @Override
  public void onReceiveData(byte[] value) {
    LogUtils.i(this, "从模块接收到数据：" + ByteTools.hexBytes2String(value));
    // The session is looked up by the vin given to the constructor, not by the connected device.
    BleSession session = ((BleSession) BleSessionFactory.getInstance().get(vin));
    session.receiveData(value, deviceName);
  }

  /**
   * 发送数据
   */
  public void sendData(@NonNull byte[] sendBytes, @NonNull BleWriteCallback callback) {
    this.writeCallback = callback;
    bleManager.writeData(sendBytes);
  }


}
