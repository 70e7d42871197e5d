package com.quariria.key.compat.stone.callback;

/**
 * 下载密钥回调
 **/
public interface VckDownLoadCallback extends VckCallback {

}
