/*
 * Runs one pass over a BLE sender's pending send models. It drops finished, failed or
 * protocol-less entries, resends timed-out resendable ones, then posts message 4112 to the
 * supplied handler after 500 ms. startCheck must supply the BleDataSender first, since that sender
 * provides the list and performs the resends. An empty list cancels the pending message instead of
 * posting a new one.
 */
package com.quariria.key.ble.logic;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.components.dependence.dkble.exception.BleBizExceptionCode;
import com.quariria.key.components.dependence.dkble.fastble.exception.OtherException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

import java.util.concurrent.CopyOnWriteArrayList;

class WaitSendDataListChecker {

  private BleDataSender protoManager;

  private Handler handler;

  WaitSendDataListChecker(Handler handler) {
    this.handler = handler;
  }

  void startCheck(BleDataSender protoManager) {
    if (null == protoManager) {
      return;
    }

    this.protoManager = protoManager;
    manageToSendModelList(System.currentTimeMillis());
  }

  private CopyOnWriteArrayList<BleSendModel> getToSendModelList() {
    if (null != protoManager) {
      return protoManager.getSendModelList();
    }
    // Without a sender the list reads as empty, so a pass only cancels scheduling.
    return new CopyOnWriteArrayList<>();
  }

  private void stopCheck() {
    if (null == this.handler) {
      return;
    }
    this.handler.removeMessages(4112);
  }

  private void nextCheck() {
    if (null == this.handler) {
      return;
    }
    this.handler.sendEmptyMessageDelayed(4112, 500L);
  }

  /**
   * 获取未结束的请求数量
   *
   * @return 未结束的请求数量
   */
  private int getNoReceiveOverCount() {
    // Counts the entries whose state is not 40; the count is used only for logging.
    int count = 0;
    for (BleSendModel model : getToSendModelList()) {
      if (model.getState() == 40) {
        continue;
      }
      count++;
    }
    return count;
  }


  @SuppressLint({"DefaultLocale"})
  private void manageToSendModelList(long currTime) {

    if (getToSendModelList().isEmpty()) {
      LogUtils.i(WaitSendDataListChecker.class, "no send model, size is empty");
      stopCheck();
      return;
    }


    int noReceiveOverCount = getNoReceiveOverCount();
    if (noReceiveOverCount > 0) {
      LogUtils.i(WaitSendDataListChecker.class,
          DKString.format("there is %d items not receive final answer", noReceiveOverCount));
    }

    // Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries inside the loop is
    // allowed. States 40 and 30 leave the list only when canDestory allows, state 50 leaves at
    // once, and any other state stays.
    for (BleSendModel sendModel : getToSendModelList()) {
      if (null == sendModel) {
        continue;
      }

      if (null == sendModel.proto) {
        getToSendModelList().remove(sendModel);
        continue;
      }
      if (40 == sendModel.getState()) {
        if (sendModel.canDestory()) {
          getToSendModelList().remove(sendModel);
        }
        continue;
      }
      if (50 == sendModel.getState()) {
        LogUtils.v(WaitSendDataListChecker.class, "-----发送数据失败------" + sendModel.getDescription());
        getToSendModelList().remove(sendModel);
        continue;
      }
      if (30 == sendModel.getState()) {
        LogUtils.v(WaitSendDataListChecker.class, "-----已接收，等待后续回应------");
        if (sendModel.canDestory()) {
          getToSendModelList().remove(sendModel);
        }
        continue;
      }

      if (10 == sendModel.getState() &&
          IResendProtocol.class.isAssignableFrom(sendModel.proto.getClass())) {

        BleResendManager resendManager = ((IResendProtocol) sendModel.proto).getResendManager();
        if (null == resendManager) {
          continue;
        }

        // Example: last send at 1000, split time 300 and currTime 1400 give 400 > 300, so the
        // entry is due when its level count is positive.
        if (currTime - resendManager.getLastSendTime() > resendManager.getSpiltTime()
            && resendManager.getLevelCount() > 0) {

          // Once resends reach the maximum, the entry is dropped and its write callback gets
          // OtherException code 100.
          if (resendManager.getResendCount() >= resendManager.getMaxResendCount()) {
            LogUtils.v(WaitSendDataListChecker.class, "----超过重发次数---" + sendModel.getDescription());
            getToSendModelList().remove(sendModel);
            if (null != sendModel.writeCallback) {
              sendModel.writeCallback
                  .onWriteFailure(new OtherException(100,
                      BleBizExceptionCode.getExceptionStr(100)));
            }

            continue;
          }

          LogUtils.v(WaitSendDataListChecker.class,
              String.format("----准备重发数据,第 %d 次---", resendManager.getResendCount() + 1) + sendModel.getDescription());

          if (null != protoManager) {
            protoManager.resendBytes(sendModel);
          }
          // The count advances only after the bytes go out, so the log above shows the attempt
          // number as the count plus one.
          resendManager.resend();
        }

      }

    }

    // Reached for any list that was non-empty at the start, even if the loop removed every entry.
    nextCheck();
  }


}
