package com.quariria.key.nfc.interanl;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;

import java.util.Map;

/**
 * NFC 操作统一处理抽象类，提供前置校验和回调派发的基础能力。
 * <p>
 * 该类的主要工作：
 * <ul>
 *     <li>{@link #checkPreconditions()}：检查 SDK 是否已初始化以及网络是否可用，
 *     不满足条件时返回带错误码的结果。</li>
 *     <li>{@link #wrapCallback(QuaririaNfcCallback)}：对原始回调在主线程再包装一层，
 *     统一为回调返回错误码和文本，便于上层使用。</li>
 * </ul>
 */
public abstract class NfcHandler {


    /**
     * 查询是否可添加数字钥匙。
     *
     * @param params 调用参数
     * @param callback NFC 调用结果回调
     */
    public abstract void canAddKey(Map<String, String> params, QuaririaNfcCallback callback);

    /**
     * 添加一张数字钥匙。
     *
     * @param params 调用参数
     * @param callback NFC 调用结果回调
     */
    public abstract void addKey(Map<String, String> params, QuaririaNfcCallback callback);

    /**
     * 删除数字钥匙。
     *
     * @param params 调用参数
     * @param callback NFC 调用结果回调
     */
    public abstract void deleteKey(Map<String, String> params, QuaririaNfcCallback callback);

    /**
     * 获取数字钥匙信息。
     *
     * @param params 调用参数
     * @param callback NFC 调用结果回调
     */
    public abstract void getKeyInfo(Map<String, String> params, QuaririaNfcCallback callback);


    /**
     * 执行基础校验：SDK 是否已初始化、网络是否可用。
     * 该方法为受保护方法，供子类调用来减少重复代码。
     *
     * @return 校验结果，错误时 {@link NfcApiResponse#getCode()} != 0
     */
    protected NfcApiResponse checkPreconditions(){

        // Starts at code 0, so when both checks pass the caller gets a success response.
        final NfcApiResponse response = new NfcApiResponse();

        // Initialization is checked before the network, so when both fail the reported code is
        // 20007.
        if(!InitBusiness.isInitSuccess()){
            // SDK 未初始化
            response.setCode(20007);
            return response;
        }

        boolean isNet = NetTool.isNetOK(InitBusiness.getAppContext());
        if(!isNet){
            // 网络不可用
            response.setCode(20006);
            return response;
        }

        return response;
    }


    /**
     * 包装原始回调。
     * <p>
     * 该方法在接收到原始回调后会重新切回主线程，同时记录原始结果，
     * 并将错误码进行统一转换，确保上层拿到一致的提示。
     *
     * @param callback 调用方提供的原始回调
     * @return 增强后的回调实例
     */
    protected final QuaririaNfcCallback wrapCallback(final QuaririaNfcCallback callback) {
        return new QuaririaNfcCallback() {
            @Override
            public void onResult(final NfcApiResponse response) {
                //打印原始返回结果
                LogUtils.i(this, "原始执行结果：" + new Gson().toJson(response));

                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        NfcErrorCode.ErrorMessage errorInfo = NfcErrorCode.getErrorMsg(response.getCode(), response.getMessage());
                        response.setCode(errorInfo.code);
                        response.setMessage(errorInfo.message);
                        callback.onResult(response);
                    }
                });
            }
        };
    }

}
