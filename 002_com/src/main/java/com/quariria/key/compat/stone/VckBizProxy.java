/*
 * Static entry points for virtual-key work: enabling, cancelling, deleting, sharing, downloading
 * and revoking keys, signal calibration, personal settings, connecting to, disconnecting from and
 * commanding a vehicle, plus listener and log registration. The class keeps no state of its own.
 * Each method hands its arguments straight to one business-layer target and returns that call's
 * result unchanged. The target is a getInstance() singleton, a manager's get(vin) entry or a
 * static helper. Methods marked synchronized static all lock on the VckBizProxy class, so those
 * calls run one at a time across threads, but only while the hand-off itself runs.
 */
package com.quariria.key.compat.stone;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyShareBusiness;
import com.quariria.key.business.KeyStatusBusiness;
import com.quariria.key.business.ReplaceBusiness;
import com.quariria.key.business.SecureKeyBusiness;
import com.quariria.key.business.VehicleConnectorCompat;
import com.quariria.key.business.activate.VehicleActivateManager;
import com.quariria.key.business.calibrate.multi.MultiCalibrateBusiness;
import com.quariria.key.business.command.VehicleCommandBusiness;
import com.quariria.key.business.command.VehicleCommandCompat;
import com.quariria.key.business.connect.VehicleConnectBusiness;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.business.personalization.PersonalBusinessCompat;
import com.quariria.key.compat.stone.business.bean.VckCommandBean;
import com.quariria.key.compat.stone.business.bean.VckParameter;
import com.quariria.key.compat.stone.business.bean.VckSetupBean;
import com.quariria.key.compat.stone.business.bean.VckShareBean;
import com.quariria.key.compat.stone.business.listener.VckCommandListener;
import com.quariria.key.compat.stone.business.listener.VehicleConnectListener;
import com.quariria.key.compat.stone.business.listener.VehicleWarnListener;
import com.quariria.key.compat.stone.callback.VckBleMatchCallback;
import com.quariria.key.compat.stone.callback.VckDisabledCallback;
import com.quariria.key.compat.stone.callback.VckDownLoadCallback;
import com.quariria.key.compat.stone.callback.VckEnableCallback;
import com.quariria.key.compat.stone.callback.VckEnableStateCallback;
import com.quariria.key.compat.stone.callback.VckInitCallback;
import com.quariria.key.compat.stone.callback.VckPersonalProfileCallback;
import com.quariria.key.compat.stone.callback.VckReplaceMobileNoCallback;
import com.quariria.key.compat.stone.callback.VckRevokeCallback;
import com.quariria.key.compat.stone.callback.VckSetPersonalProfileCallback;
import com.quariria.key.compat.stone.callback.VckShareCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ConnectGlobalDelegate;

/**
 * 提供VCK的初始化和功能调用
 *
 * @deprecated
 */
@Deprecated
public final class VckBizProxy {
    /**
     * 初始化VCK（已废弃，不执行任何操作）
     *
     * @param param       VCK初始化参数
     * @param initCallbak VCK初始化回调
     */

    public synchronized static void initVirualkey(@NonNull VckParameter param, @NonNull final VckInitCallback initCallbak) {
    }

    /**
     * 功能:监听控车接口
     * 描述:监听控车接口，返回控车结果
     */
    public static void setOnVckCommandListener(VckCommandListener vckCommandListener) {
        // Not synchronized, unlike most methods here, so this call does not wait on the class
        // lock; the listener is handed to the VehicleCommandBusiness singleton.
        VehicleCommandBusiness.getInstance().setVckCommandListener(vckCommandListener);
    }


    /**
     * 设置车辆故障监听
     *
     * @param vehicleWarnListener
     */
    public static void setOnVckVehicleWarnListener(VehicleWarnListener vehicleWarnListener) {
        // Also unsynchronized; the warning listener goes to ConnectGlobalDelegate and takes no
        // VIN, so it is not registered per vehicle here.
        ConnectGlobalDelegate.getIns().setVehicleWarnListener(vehicleWarnListener);
    }


    /**
     * 功能: 获取VCK初始化状态
     * 描述: 查询VCK初始化是否已经成功
     *
     * @param userId
     * @return true / false
     */
    public synchronized static boolean getInitStatus(String userId) {
        // userId is never read; the answer comes only from InitBusiness.isInitSuccess(), so every
        // user ID gives the same result.
        return InitBusiness.isInitSuccess();
    }




    /**
     * 功能:替换手机号
     * 描述:替换手机号
     *
     * @param authCode
     * @param mobileNo:手机号
     * @param callback:手机号替换回调
     */
    public synchronized static void replaceMobileNo(@NonNull final String authCode,
                                                   @NonNull final String mobileNo,
                                                   @NonNull final VckReplaceMobileNoCallback callback) {
        // The auth code, new number and callback pass through unchanged; since this method returns
        // nothing, the outcome can only reach the caller through the callback.
        ReplaceBusiness.getInstance().replaceMobileNo(authCode, mobileNo, callback);
    }

    /**
     * 功能:激活秥匙（TBOX激活秥匙）
     * 描述:激活秥匙
     *
     * @param vin
     * @param ven
     * @param callback
     */
    public synchronized static void enableVirtualkey(
            @NonNull final String vin,
            @NonNull final String ven,
            @NonNull final VckEnableCallback callback) {
        // The VIN does two jobs: it selects the activation handler through get(vin), and it is
        // passed again to keyActivate along with ven.
        VehicleActivateManager.getInstance().get(vin).keyActivate(vin,ven, callback);
    }

    /**
     * 功能:匹配手机信号强度
     * 描述:校验蓝牙信号强度
     */
    public synchronized static int matchBleSignal(
            @NonNull final String vin, @NonNull final VckBleMatchCallback callback) {
       // The int comes straight from MultiCalibrateBusiness.onCalibrate with no mapping, so its
       // meaning is whatever that call returns.
       return MultiCalibrateBusiness.getInstance().onCalibrate(vin, callback);
    }

    /**
     * 功能:注销秥匙(TBOX删除秥匙)
     * 描述:注销秥匙
     *
     * @param vin
     * @param disableCallback
     */
    public synchronized static void disabledVirtualkey(
            @NonNull final String vin, @NonNull final VckDisabledCallback disableCallback) {
        // Cancellation goes through the KeyStatusBusiness singleton, whereas deleteVirtualkey
        // below calls a static method of the same class.
        KeyStatusBusiness.getInstance().keyCancel(vin, disableCallback);
    }

    /**
     * 功能:删除秥匙(DMS删除秥匙)
     * 描述:删除秥匙
     *
     * @param userId
     * @param vin
     */
    public synchronized static void deleteVirtualkey(
            @NonNull final Context context,
            @NonNull final String userId,
            @NonNull final String vin) {
        // This is the only method here that takes a Context; no callback is offered and nothing is
        // returned, so the caller receives no result from this call.
        KeyStatusBusiness.keyDelete(context, userId, vin);
    }

    /**
     * 功能:查询秥匙在TBOX中的状态
     * 描述:查询秥匙的激活状态
     *
     * @param vin
     * @param callback
     */
    public synchronized static void isEnabledVirtualkey(
            @NonNull final String vin, @NonNull final VckEnableStateCallback callback) {
        // Uses the same get(vin) lookup as enableVirtualkey, then reports the activation state
        // through the callback.
        VehicleActivateManager.getInstance().get(vin).activateStateCheck(vin, callback);
    }

    /**
     * 功能:个性化
     * 描述:设置或更新车辆个性化配置
     *
     * @param vckSetupBean
     * @param setProfileCallback
     */
    public synchronized static void setPersonalProfile(
            @NonNull VckSetupBean vckSetupBean,
            @NonNull VckSetPersonalProfileCallback setProfileCallback) {
        // No VIN is passed separately here; the setup bean is handed whole to the compat layer.
        PersonalBusinessCompat.getInstance().setPersonalProfile(vckSetupBean, setProfileCallback);
    }

    /**
     * 功能:获取个性化项
     * 描述:获取车辆所有的个性化列表
     *
     * @param vin
     * @param vckPersonalProfileCallback
     */
    public synchronized static void getPersonalProfile(
            @NonNull final String vin, @NonNull VckPersonalProfileCallback vckPersonalProfileCallback) {
        // Reads every personal setting for the VIN; results arrive through the callback, not as a
        // return value.
        PersonalBusinessCompat.getInstance().getAllPersonalProfile(vin, vckPersonalProfileCallback);
    }


    /**
     * 分享秥匙
     *
     * @param vckShareBean
     * @param accessSessionId
     * @param vckShareCallback
     */
    public synchronized static void shareVirtualkey(
            @NonNull final VckShareBean vckShareBean,@NonNull final String accessSessionId,
            @NonNull final VckShareCallback vckShareCallback) {
        // accessSessionId travels as its own argument next to the share bean rather than being set
        // on it.
        KeyShareBusiness.keyShare(vckShareBean, accessSessionId, vckShareCallback);
    }

    /**
     * 下载秥匙
     *
     * @param keyId
     * @param authCode
     * @param vckDownLoadCallback
     */
    public synchronized static void downloadVirtualkey(@NonNull String keyId, @NonNull String authCode,
                                                       @NonNull VckDownLoadCallback vckDownLoadCallback) {
        // The download is addressed only by shared key ID and auth code; this method supplies no
        // VIN.
        SecureKeyBusiness.downLoadSharedKey(keyId, authCode, vckDownLoadCallback);
    }

    /**
     * 撤销秥匙
     *
     * @param sharedKeyId
     * @param vin
     * @param vckRevokeCallback
     */
    public synchronized static void revokeVirtualKey(
            @NonNull final String sharedKeyId, @NonNull final String vin,
            @NonNull final VckRevokeCallback vckRevokeCallback) {
        // Revocation needs both the shared key ID and the VIN, and both go to
        // KeyShareBusiness.keyRevoke unchanged.
        KeyShareBusiness.keyRevoke(sharedKeyId, vin, vckRevokeCallback);
    }


    /**
     * 功能:查询车辆与手机连接状态
     * 描述:查询车辆与当前手机是否处于连接状态
     *
     * @param vin
     * @return
     */
    public synchronized static boolean getVehicleConnectionStatus(String vin) {
        // Answers synchronously with isConnected() of the connection entry that get(vin) yields
        // for this VIN.
        return VehicleConnectManager.getInstance().get(vin).isConnected();
    }

    /**
     * 功能:控车
     * 描述:发送车辆控制指令
     */
    public synchronized static void sendVehicleControlCommand(VckCommandBean vckCommandBean) {
        // Nothing is returned and no callback is taken here; the bean is passed whole to
        // VehicleCommandCompat.
        VehicleCommandCompat.sendCommand(vckCommandBean);
    }

    /**
     * 建联
     *
     * @param vin
     */
    public synchronized static void connectVehicle(@NonNull String vin) {
        // Connecting uses the static VehicleConnectBusiness.connectVehicle, while disconnecting
        // below goes through the VehicleConnectManager entry for the VIN.
        VehicleConnectBusiness.connectVehicle(vin);
    }

    /**
     * 断连
     *
     * @param vin
     */
    public synchronized static void disconnectVehicle(@NonNull String vin) {
        // The VIN selects the manager entry and is also passed again to disconnectVehicle.
        VehicleConnectManager.getInstance().get(vin).disconnectVehicle(vin);
    }

    /**
     * 功能:建联信息回调
     * 描述:车辆与手机建联信息的回调
     */
    public synchronized static void setOnVehicleConnectListener(VehicleConnectListener vehicleConnectListener) {
        // The connection listener is given to VehicleConnectorCompat, not to
        // VehicleConnectManager.
        VehicleConnectorCompat.getInstance().setVehicleConnectListener(vehicleConnectListener);
    }


    public synchronized static void setVckLog(VckLogProxy vckLogProxy) {
        // Routes logging through the given proxy by handing it to LogUtils.setLogProxy.
        LogUtils.setLogProxy(vckLogProxy);
    }


    public synchronized static void logoutVirtualkey() {
        // The connection manager logs out before the init flag is cleared; both steps run under
        // the class lock, so no other synchronized method here can run between them.
        VehicleConnectManager.getInstance().logout();
        InitBusiness.getInstance().setInitSuc(false);
    }



}
