/*
 * Key list result: a list of VirtualkeyBean on success, or a VckException on failure.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.compat.stone.business.exception.VckException;

import java.util.List;

/**
 * @des 钥匙列表回调
 */
public interface VckListCallback {

    void onSuccess(List<VirtualkeyBean> keyList);

    void onFailure(VckException exception);
}
