package com.quariria.key.park.internal.ble.sender;

import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.components.dependence.core.ble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.core.ble.exception.BleOperationException;
import com.quariria.key.components.dependence.core.ble.data.BleDevice;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.factory.BleDeviceFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * parking send ble data, one request at a time, later requests wait in a queue
 */
public class BleParkingDataSender {

  private static final String TAG = "BleParkingDataSender";
  /**
   * Requests waiting while one is in flight are sent in arrival order by handleSendResult().
   */
  private final Queue<ParkingSendModel<?>> sendQueue;
  private final String connectVin;

  /**
   * True from the first realSend() until a completion finds the queue empty; send() and
   * handleSendResult() change it under the object lock.
   */
  private volatile boolean isSendingState;

  public BleParkingDataSender(String vin) {
    connectVin = vin;
    setSendingState(false);
    sendQueue = new ConcurrentLinkedQueue<>();
  }


  /**
   * reset send state
   */
  public void reset() {
    // Queued requests are dropped without any callback, and the in-flight one is no longer
    // tracked; its later completion can start another queued request.
    sendQueue.clear();
    setSendingState(false);
  }


  /**
   * if now is on sending state, means last send is not finish
   */
  private boolean isOnSendingState() {
    return isSendingState;
  }

  private synchronized void setSendingState(boolean sendingState) {
    isSendingState = sendingState;
  }


  public synchronized <T> void send(IBaseProtocol sendData, BleWriteCallback writeCallback,
      BleProtocolListener<T> receiveCallback) {
    ParkingSendModel<T> model = new ParkingSendModel<>();
    model.setRequest(sendData);
    model.setWriteCallback(writeCallback);
    model.setReceiveCallback(receiveCallback);
    // Only one request is on the wire at a time; later ones wait in the queue.
    if (!isOnSendingState()) {
      setSendingState(true);
      this.realSend(model);
    } else {
      sendQueue.add(model);
      LogUtils.i(TAG,
          "now is on sending state, wait for next interval, now queue length is " + sendQueue
              .size());
    }
  }


  /**
   * last time send data has finished, if still has no finished data in queue, release the lock.
   * Called once per request, from the first of its write and receive callbacks.
   */
  private synchronized void handleSendResult() {
    LogUtils.v(TAG, "enter handle send result");
    // send data has finished, try to send next
    ParkingSendModel<?> poll;
    poll = sendQueue.poll();
    if (poll != null) {
      realSend(poll);
    } else {
      setSendingState(false);
    }
  }

  private <T> void realSend(final ParkingSendModel<T> sendModel) {
    LogUtils.v(TAG, "enter parking data sender real send data");
    BleDataSender command = BleDeviceFactory.getInstance().get(connectVin);
    final AtomicBoolean handedOn = new AtomicBoolean(false);
    // The device may be null if the dispatcher has no connection for this VIN; that case is left
    // to sendToDevice.
    command.sendToDevice(getConnectDevice(), sendModel.getRequest(), new BleWriteCallback() {
      @Override
      public void onWriteSuccess(int current, int total, byte[] justWrite) {
        // The next request is started before the caller's callback runs. If both a write and a
        // receive callback fire for one request, only the first one moves the queue forward.
        if (handedOn.compareAndSet(false, true)) handleSendResult();
        sendModel.getWriteCallback().onWriteSuccess(current, total, justWrite);
      }

      @Override
      public void onWriteFailure(BleOperationException exception) {
        if (handedOn.compareAndSet(false, true)) handleSendResult();
        sendModel.getWriteCallback().onWriteFailure(exception);
      }
    }, new BleProtocolListener<T>() {
      @Override
      public void onReceive(T result, BleWholeProtocol response) {
        if (handedOn.compareAndSet(false, true)) handleSendResult();
        sendModel.getReceiveCallback().onReceive(result, response);
      }

      @Override
      public void onFail(BleException failException) {
        if (handedOn.compareAndSet(false, true)) handleSendResult();
        sendModel.getReceiveCallback().onFail(failException);
      }
    });
    LogUtils.v(TAG, "exit parking data sender real send data");

  }

  private BleDevice getConnectDevice() {
    BleDevice device = null;
    if (BleEventDispatcher.getInstance().get(connectVin) != null) {
      device = BleEventDispatcher.getInstance().get(connectVin).getConnection();
    }
    return device;
  }

  public static class ParkingSendModel<T> {

    private IBaseProtocol request;
    private BleWriteCallback writeCallback;
    private BleProtocolListener<T> receiveCallback;

    public IBaseProtocol getRequest() {
      return request;
    }

    public void setRequest(IBaseProtocol request) {
      this.request = request;
    }

    public BleWriteCallback getWriteCallback() {
      return writeCallback;
    }

    public void setWriteCallback(BleWriteCallback writeCallback) {
      this.writeCallback = writeCallback;
    }

    public BleProtocolListener<T> getReceiveCallback() {
      return receiveCallback;
    }

    public void setReceiveCallback(BleProtocolListener<T> receiveCallback) {
      this.receiveCallback = receiveCallback;
    }
  }
}
