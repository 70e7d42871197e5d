/*
 * Offers a single-item setting API built on VckSetupBean lists and Vck callbacks. A set request
 * goes to the cloud through RequestCenter. A non-empty JSON reply is parsed with Gson and merged
 * into the cached bit string by item type, and the cached string is then written over BLE through
 * PersonalBusiness if the vehicle is connected. A get request parses the same kind of list, merges
 * it into the cache and returns it to the caller. Type 1 items map to the passive-entry bit and
 * type 2 items to the leave-car warning bit.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.PersonalProfileCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.bean.VckSetupBean;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.VckPersonalProfileCallback;
import com.quariria.key.compat.stone.callback.VckSetPersonalProfileCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.PersonalProfileGetRequestCompat;
import com.quariria.key.components.implementation.http.request.PersonalProfileSetRequestCompat;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.DKString;

import java.lang.reflect.Type;
import java.util.List;

public class PersonalBusinessCompat {

    /**
     * Created eagerly, and the private constructor blocks other instances.
     */
    private static PersonalBusinessCompat instance = new PersonalBusinessCompat();

    private PersonalBusinessCompat() {

    }

    public static PersonalBusinessCompat getInstance() {
        return instance;
    }


    //    更改个性化设置项(单个)------------------------------------------------------------

    /**
     * set one personal profile setting
     *
     * @param setupBean the item to set
     */
    public void setPersonalProfile(final VckSetupBean setupBean, final VckSetPersonalProfileCallback callback) {
        LogUtils.d(this, "setPersonalProfile" + (null != setupBean ? setupBean.toString() : "null"));
        // A null callback returns silently, and a null bean fails with 3000 before any other
        // check.
        if (null == callback) {
            return;
        }
        if (null == setupBean) {
            callback.onFailure(new VckException(3000));
            return;
        }
        // The checker is given the VIN and checks init, network and BLE. Its error is converted
        // with toVckException for this callback type.
        QuaririaException checkResult = new BizBaseChecker().setVin(setupBean.getVin())
                .setCheckInit(true)
                .setCheckNet(true)
                .setCheckBLE(true)
                .onCheck(InitBusiness.getAppContext());
        if (null != checkResult) {
            callback.onFailure(checkResult.toVckException());
            return;
        }

        PersonalProfileSetRequestCompat request;
        request = new PersonalProfileSetRequestCompat(setupBean);
        RequestCenter.setUpPersonalProfile(request, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse simpleResponse) {
                LogUtils.d(PersonalBusinessCompat.class, simpleResponse.getClearJson());
                // onSetResult handles the reply first. Analytics then runs on the request bean
                // whatever onSetResult reported, including the 3003 failure.
                onSetResult(simpleResponse.getClearJson(), callback);
                executeAnalyticsOps(setupBean);
            }

            @Override
            public void onFailure(OkHttpException e) {
                LogUtils.e(PersonalBusinessCompat.class, "setPersonalProfile---- errorCode=" + e.getErrorCode() + " msg=" + e.getErrorMessage());
                // HTTP failures pass the server's code and message on unchanged.
                callback.onFailure(new VckException(e.getErrorCode(), e.getErrorMessage()));
            }
        });
    }



    //----------个设私有----------------

    private void onSetResult(String jsonResult, VckSetPersonalProfileCallback callback) {
        // An empty reply fails with 3003, the same code used for an unparsable or empty list.
        if (TextUtils.isEmpty(jsonResult)) {
            callback.onFailure(new VckException(3003));
            return;
        }
        Type type = new TypeToken<List<VckSetupBean>>() {
        }.getType();
        // Malformed JSON leaves list null, so it is reported below as failure 3003.
        List<VckSetupBean> list = null;
        try {
            // Gson also returns null for a JSON null literal, which lands in the same 3003 branch.
            list = new Gson().fromJson(jsonResult, type);
        } catch (JsonParseException e) {
            LogUtils.e(PersonalBusinessCompat.class, "personal setup list is not valid JSON: " + e);
        }
        if (null == list || list.isEmpty()) {
            callback.onFailure(new VckException(3003));
            return;
        } else {
            //云端成功，则写缓存
            saveProfileCompat(list);
            // saveProfileCompat must run first, because sendPersonalized2BleCompat reads the
            // string it just saved. The connection check uses the first returned item's VIN.
            String vin = list.get(0).getVin();
            if (VehicleConnectManager.getInstance().get(vin).isConnected()) {
                sendPersonalized2BleCompat(vin, callback);
            } else {
                callback.onSuccess();
            }
        }
    }

    private void saveProfileCompat(List<VckSetupBean> list) {
        //拿到现有的设置
        String profileBitString = PersonalProfileCache.getIns().init(InitBusiness.getAppContext()).getProfileBitString();
        // The merge starts from the cached string, so other settings keep their cached values. For
        // a reply of [type 1 open, type 2 closed], the passive-entry index gets "1" and the
        // warning index gets "0". A later item of the same type overwrites an earlier one.
        for (VckSetupBean any :
                list) {
            // Items of any type other than 1 or 2 leave the string unchanged.
            if (any.getType() == 1) {
                int defBit = PersonProfileBitHelper.getPassiveEntryBit();
                profileBitString = BitTools.replaceAtAndFill(profileBitString, defBit, any.isOpen() ? "1" : "0");
            } else if (any.getType() == 2) {
                int defBit = PersonProfileBitHelper.getWarnRemindBit();
                profileBitString = BitTools.replaceAtAndFill(profileBitString, defBit, any.isOpen() ? "1" : "0");
            }
        }
        // The string is saved even when no item matched, which writes the cached value back
        // unchanged.
        PersonalProfileCache.getIns()
                .init(InitBusiness.getAppContext())
                .setProfileBitString(profileBitString)
                .onSave(InitBusiness.getAppContext());
    }

    private void sendPersonalized2BleCompat(final String vin, final VckSetPersonalProfileCallback callback) {
        // The cache is sent rather than the reply, so the vehicle gets the full merged string and
        // not only the changed items.
        String profile = PersonalProfileCache.getIns()
                .init(InitBusiness.getAppContext())
                .getProfileBitString();
        // Adapts the Vck callback to the interface that sendPersonalized2Ble expects, converting
        // errors with toVckException.
        QuaririaCallback quaririaCallback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(QuaririaException error) {
                callback.onFailure(error.toVckException());
            }
        };
        PersonalBusiness.getInstance().sendPersonalized2Ble(vin, profile, quaririaCallback);
    }

    private void executeAnalyticsOps(VckSetupBean item) {
        // Logs one event per call from the request bean, without comparing it to the previous
        // state, and puts state as the string "1" or "0".
        int type = item.getType();
        boolean isOpen = item.isOpen();
        LogUtils.d(this, "executeAnalyticsOps() type:" + type + ",isOpen:" + isOpen);

        String vin = item.getVin();
        if (1 == type) {
            if (isOpen) {
                AnalyticsHelper.getInstance().addExecuteEvent("001003001", new AnalyticsValue().put("vehicle_id", vin).put("state", "1"));
            } else {
                AnalyticsHelper.getInstance().addExecuteEvent("001003001", new AnalyticsValue().put("vehicle_id", vin).put("state", "0"));
            }

        } else if (2 == type) {
            if (isOpen) {
                AnalyticsHelper.getInstance().addExecuteEvent("001003002", new AnalyticsValue().put("vehicle_id", vin).put("state", "1"));
            } else {
                AnalyticsHelper.getInstance().addExecuteEvent("001003002", new AnalyticsValue().put("vehicle_id", vin).put("state", "0"));
            }

        } else {
            // Unmatched types are only logged.
            LogUtils.e(this, "executeAnalyticsOps() not matched,do nothing...");
        }
    }

    //    获取所有个性化设置项
    //------------------------------------------------------------

    /**
     * get personal profile settings from server remote
     */
    public void getAllPersonalProfile(String vin, final VckPersonalProfileCallback callback) {
        LogUtils.d(this, "getAllPersonalProfile" + DKString.captchaString(vin));
        if (null == callback) {
            return;
        }
        // Only the VIN and init are checked here; network and BLE are not checked on this path.
        QuaririaException checkResult = new BizBaseChecker().setVin(vin)
                .setCheckInit(true)
                .onCheck(InitBusiness.getAppContext());
        if (null != checkResult) {
            callback.onFailure(checkResult.toVckException());
            return;
        }

        PersonalProfileGetRequestCompat getRequest = new PersonalProfileGetRequestCompat(vin);
        RequestCenter.getPersonalProfile(getRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse simpleResponse) {
                LogUtils.d(PersonalBusinessCompat.class, "getAllPersonalProfile = " + simpleResponse.getClearJson());
                onGetResult(simpleResponse.getClearJson(), callback);
            }

            @Override
            public void onFailure(OkHttpException e) {
                LogUtils.e(PersonalBusinessCompat.class, "getAllPersonalProfile---- errorCode=" + e.getErrorCode() + " msg=" + e.getErrorMessage());
                callback.onFailure(new VckException(e.getErrorCode(), e.getErrorMessage()));
            }
        });
    }

    //----------个设私有----------------

    private void onGetResult(String jsonResult, VckPersonalProfileCallback callback) {
        // Uses the same empty-reply and parse handling as onSetResult, with every failure reported
        // as 3003.
        if (TextUtils.isEmpty(jsonResult)) {
            callback.onFailure(new VckException(3003));
            return;
        }
        Type type = new TypeToken<List<VckSetupBean>>() {
        }.getType();
        List<VckSetupBean> list = null;
        try {
            list = new Gson().fromJson(jsonResult, type);
        } catch (JsonParseException e) {
            LogUtils.e(PersonalBusinessCompat.class, "personal setup list is not valid JSON: " + e);
        }
        if (null == list || list.isEmpty()) {
            callback.onFailure(new VckException(3003));
            return;
        } else {
            //云端成功，则写缓存
            saveProfileCompat(list);
            // The cache is updated before the list reaches the caller, so a later BLE send from
            // the cache carries the fetched values.
            callback.onSuccess(list);
        }
    }


}
