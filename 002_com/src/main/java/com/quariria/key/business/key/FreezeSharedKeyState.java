package com.quariria.key.business.key;

/**
 * 分享钥匙调用冻结或解冻接口
 */
public enum FreezeSharedKeyState {

    FREEZE_SHARED_KEY,//分享钥匙冻结
    UNFREEZE_SHARED_KEY//分享钥匙解冻
}
