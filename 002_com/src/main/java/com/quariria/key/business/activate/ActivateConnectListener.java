package com.quariria.key.business.activate;

import com.quariria.key.callback.QuaririaCallback;

/**
 * 标记接口
 */
public interface ActivateConnectListener extends QuaririaCallback {

}
