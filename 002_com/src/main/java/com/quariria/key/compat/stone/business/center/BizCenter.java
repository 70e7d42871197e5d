/*
 * Single shared timeout registry that fires a BizTimer after its delay unless the same business
 * code is restarted or ended first. onBizStart replaces any earlier timer for the code, keeps the
 * new one in allTimer and posts an empty message whose what is the code. When the message arrives,
 * checkTimber calls onTimeout on each stored timer with that code. onBizOver cancels both the
 * message and the stored timers. A fired timer stays in the list until its code is started again
 * or ended.
 */
package com.quariria.key.compat.stone.business.center;

import android.os.Handler;
import android.os.Message;

import com.quariria.key.components.implementation.log.LogUtils;

import java.util.ArrayList;

public class BizCenter {

    private static BizCenter instance = new BizCenter();

    public static BizCenter getInstance() {
        return instance;
    }

    private BizCenter(){

    }

    /**
     * Read and replaced only by these methods; the Handler dispatches on the looper it was built
     * for, so calls are expected on that same thread.
     */
    private ArrayList<BizTimer> allTimer = new ArrayList<>();

    public void onBizStart(BizTimer timer){
        if(null == timer) return;
        LogUtils.d(BizCenter.this,"加入业务计时器:"+timer.getBizCode());
        // Restarting a code resets its clock: starting code 7 at 3000 ms, then again 1000 ms
        // later, cancels the first message, so the timeout fires at 4000 ms.
        removeSameTimer(timer.getBizCode());
        allTimer.add(timer);
        centerHandler.sendEmptyMessageDelayed(timer.getBizCode(),timer.getTimerMillis());
    }

    public void onBizOver(int code){removeSameTimer(code);}

    /**
     * Built with the callback-only constructor, so it binds to the looper of the thread that first
     * creates the singleton.
     */
    private Handler centerHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            checkTimber(msg);
            return false;
        }
    });

    private void removeSameTimer(int code){
        centerHandler.removeMessages(code);
        ArrayList<BizTimer> tempArray = new ArrayList<>();
        for (BizTimer item: allTimer ) {
            if(item.getBizCode() == code) continue;
            tempArray.add(item);
        }
        allTimer.clear();
        allTimer.addAll(tempArray);
    }

    private void checkTimber(Message msg){
        // Iterates a copy so an onTimeout callback may call onBizStart or onBizOver without
        // changing the list being walked.
        for (BizTimer timer : new ArrayList<>(allTimer)) {
            if(msg.what == timer.getBizCode()) timer.onTimeout();
        }
    }
}
