/*
 * Makes one pass over a BleDataSender's pending requests. It drops requests that have no protocol,
 * are done, or have status 50. It resends status-10 requests whose interval has passed, and fails
 * those that are out of retries through their callback. A non-empty pass ends by posting message
 * 4112 on the Handler 500 ms later, and an empty list removes pending 4112 messages instead. The
 * sender is kept in a field between calls.
 */
package com.quariria.key.ble.resend;

import android.os.Handler;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.components.dependence.ble.data.failure.SendFailure;
import com.quariria.key.components.dependence.error.ErrorMessages;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ResendScheduler {

    /**
     * May be null; then no message is ever posted or removed.
     */
    private Handler handler;
    /**
     * Last sender passed to processQueue; every list read in a pass goes through its
     * getPendingRequests.
     */
    private BleDataSender model;

    ResendScheduler(Handler handler) {
        this.handler = handler;
    }

    final void processQueue(BleDataSender model) {
        // A null sender returns before touching the Handler, so this call schedules nothing
        // further.
        if (model == null) return;
        this.model = model;
        // One timestamp taken at the start is compared with every request's last send time, so all
        // requests in a pass see the same clock.
        long defendTime = System.currentTimeMillis();
        List<PendingRequest> requests;
        if (this.model != null) {
            requests = this.model.getPendingRequests();
        } else {
            requests = new CopyOnWriteArrayList<>();
        }
        // An empty list removes queued 4112 messages and returns, so no further delayed pass is
        // scheduled from here.
        if (requests.isEmpty()) {
            LogUtils.i(ResendScheduler.class, "no send model, size is empty");
            if (handler == null) {
                return;
            }
            handler.removeMessages(4112);
            return;
        }
        int i = 0;
        Iterator requestIterator;
        if (this.model != null) {
            requests = this.model.getPendingRequests();
        } else {
            requests = new CopyOnWriteArrayList<>();
        }
        requestIterator = requests.iterator();
        // Counts requests whose status is not 40, only for the log line below; statuses 40, 10 and
        // 30 give a count of 2.
        while (requestIterator.hasNext()) {
            if (((PendingRequest) requestIterator.next()).getStatus() != 40) {
                i++;
            }
        }
        if (i > 0) {
            LogUtils.i(ResendScheduler.class, DKString.format("there is %d items not receive final answer", i));
        }
        if (this.model != null) {
            requests = this.model.getPendingRequests();
        } else {
            requests = new CopyOnWriteArrayList<>();
        }
        // This loop removes from the list while iterating it, which requires an iterator that
        // tolerates concurrent changes, such as the snapshot iterator of CopyOnWriteArrayList.
        requestIterator = requests.iterator();
        while (requestIterator.hasNext()) {
            PendingRequest pRequest = (PendingRequest) requestIterator.next();
            if (pRequest != null) {
                BleResendManager needResendManager;
                // A request with no protocol cannot be resent, so it is removed before its status
                // is looked at.
                if (pRequest.protocol == null) {
                    if (this.model != null) {
                        requests = this.model.getPendingRequests();
                    } else {
                        requests = new CopyOnWriteArrayList<>();
                    }
                    requests.remove(pRequest);
                } else if (40 == pRequest.getStatus()) {
                    // Status 40 requests stay in the list until isFinished reports true.
                    if (pRequest.isFinished()) {
                        if (this.model != null) {
                            requests = this.model.getPendingRequests();
                        } else {
                            requests = new CopyOnWriteArrayList<>();
                        }
                        requests.remove(pRequest);
                    }
                } else if (50 == pRequest.getStatus()) {
                    // Status 50 requests are removed right after logging, and no callback is
                    // invoked.
                    LogUtils.v(ResendScheduler.class, "-----发送数据失败------" + pRequest.getDescription());
                    if (this.model != null) {
                        requests = this.model.getPendingRequests();
                    } else {
                        requests = new CopyOnWriteArrayList<>();
                    }
                    requests.remove(pRequest);
                } else if (30 == pRequest.getStatus()) {
                    LogUtils.v(ResendScheduler.class, "-----已接收，等待后续回应------");
                    // Status 30 requests, like status 40, stay until isFinished reports true.
                    if (pRequest.isFinished()) {
                        if (this.model != null) {
                            requests = this.model.getPendingRequests();
                        } else {
                            requests = new CopyOnWriteArrayList<>();
                        }
                        requests.remove(pRequest);
                    }
                } else if (10 == pRequest.getStatus()
                        && IResendProtocol.class.isAssignableFrom(pRequest.protocol.getClass())
                        && (needResendManager = ((IResendProtocol) pRequest.protocol).getResendManager()) != null
                        && defendTime - needResendManager.getLastSendTime() > needResendManager.getSpiltTime()
                        && needResendManager.getLevelCount() > 0) {
                    // Reached only for status 10 with an IResendProtocol body. Its resend manager
                    // must exist, its last send must be more than getSpiltTime ms before
                    // defendTime, and its level count must be positive; otherwise the request
                    // waits for a later pass. Example: with a maximum of 3 and a resend count of
                    // 3, the request is removed and its callback gets SendFailure 100; with a
                    // count of 1 it is resent.
                    if (needResendManager.getResendCount() >= needResendManager.getMaxResendCount()) {
                        LogUtils.v(ResendScheduler.class, "----超过重发次数---" + pRequest.getDescription());
                        if (this.model != null) {
                            requests = this.model.getPendingRequests();
                        } else {
                            requests = new CopyOnWriteArrayList<>();
                        }
                        requests.remove(pRequest);
                        if (!(pRequest.callback == null)) {
                            pRequest.callback.onWriteFailure(new SendFailure(100, ErrorMessages.getErrorDescription(100)));
                        }
                    } else {
                        // The logged attempt number is the current resend count plus one, so a
                        // count of 0 logs attempt 1.
                        LogUtils.v(ResendScheduler.class, String.format("----准备重发数据,第 %d 次---", needResendManager.getResendCount() + 1) + pRequest.getDescription());
                        if (this.model != null) {
                            this.model.resend(pRequest);
                        }
                        needResendManager.resend();
                    }
                }
            }
        }
        // Without a Handler the pass ends here and polling stops; otherwise each non-empty pass
        // queues the next one.
        if (handler == null) {
            return;
        }
        // check the pending requests again in 500 ms
        handler.sendEmptyMessageDelayed(4112, 500);
    }
}
