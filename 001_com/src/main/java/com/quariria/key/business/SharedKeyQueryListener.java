/*
 * Turns the response of a shared-key query into QuaririaSecureKey objects for a
 * QuaririaKeysCallback. The encrypted payload in the response's data bean is decrypted through
 * Resolver and parsed as JSON. Entries of its "result" array are converted by
 * parseFormVirtualBean, and the paging fields decide whether another page exists. Transport
 * failures keep their HTTP code and message. A missing data bean or null JSON result gives 3003,
 * and an exception during parsing or conversion gives code 1.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.http.request.KpreHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.Resolver;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询共享钥匙的结果监听
 */
final class SharedKeyQueryListener implements DisposeDataListener {

    private QuaririaKeysCallback callback;

    SharedKeyQueryListener(QuaririaKeysCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException ex) {
        callback.onError(new QuaririaException(ex.getErrorCode(), ex.getErrorMessage()));
    }

    @Override
    public final void onSuccess(Object response) {
        KeySharedQuerryResponse result = (KeySharedQuerryResponse) response;
        KeySharedQuerryResponse.DataBean resultData = result.getData();
        // No data bean means no payload, so 3003 is reported and the method returns before
        // decrypting.
        if (null == resultData) {
            callback.onError(new QuaririaException(3003));
            return;
        }
        String enData = resultData.getResData();

        String deData = Resolver.getInstance().decrypt(enData);

        LogUtils.i(SecureKeyQuery.class, "sharing key response received");

        try {
            // Malformed JSON throws into the catch below and is reported as code 1; a null result
            // takes the 3003 branch.
            JsonObject jsonObject = new Gson().fromJson(deData, JsonObject.class);
            if (null != jsonObject) {
                // An absent "result" gives null and is reported as an empty list without a next
                // page; a non-array value throws ClassCastException and ends as code 1.
                JsonArray jsonArray = jsonObject.getAsJsonArray("result");
                if (null != jsonArray) {
                    LogUtils.d(SecureKeyQuery.class, "key Query keys success");

                    Type fooType = new SharedKeyListType().getType();

                    List<VirtualkeyBean> list = new Gson().fromJson(jsonArray.toString(), fooType);

                    List<QuaririaSecureKey> targetList = new ArrayList<>();
                    for (VirtualkeyBean virtualkeyBean : list) {
                        // Null array entries are converted to null and skipped, so the list may
                        // hold fewer keys than the array.
                        QuaririaSecureKey secureKey = parseFormVirtualBean(virtualkeyBean);
                        if (null != secureKey) {
                            targetList.add(secureKey);
                        }
                    }

                    // 是否还有下一页
                    boolean pageFlag = false;

                    if (null != jsonObject) {
                        int pageNo = SecureKeyQuery.parseIntOrZero(jsonObject.getAsJsonPrimitive("pageNo"));
                        int pageSize = SecureKeyQuery.parseIntOrZero(jsonObject.getAsJsonPrimitive("pageSize"));
                        int totalCount = SecureKeyQuery.parseIntOrZero(jsonObject.getAsJsonPrimitive("totalCount"));
                        // The next-page test compares totalCount with pageNo * pageSize. For
                        // example, pageNo 1, pageSize 10 and totalCount 15 give 15 > 10, so true,
                        // while pageNo 2 gives 15 > 20, so false. Absent or unparseable fields
                        // count as 0 through parseIntOrZero.
                        pageFlag = (pageNo < 0 || pageSize < 0) ? false : (totalCount > pageNo * pageSize);
                    }

                    callback.onSuccess(targetList, pageFlag);

                } else {
                    callback.onSuccess(new ArrayList<QuaririaSecureKey>(), false);
                }
            } else {
                callback.onError(new QuaririaException(3003));
            }
        } catch (Exception er) {
            // Any exception from parsing, conversion or the callback's own onSuccess is reported
            // as code 1.
            callback.onError(new QuaririaException(1));
        }
    }

    /**
     * 从VirtualBean 构建 QuaririaSecureKey对象，bean 为空时返回 null。
     */
    private QuaririaSecureKey parseFormVirtualBean(VirtualkeyBean bean) {
        if (bean == null) {
            return null;
        }

        QuaririaSecureKey targetKey = new QuaririaSecureKey();
        targetKey.setVin(bean.getVin());
        targetKey.setKpre(KpreHelper.transStringKpreToLong(bean.getKpre()));
        // The hex kpre string is kept both as a long from KpreHelper and as bytes from ByteTools.
        targetKey.setKpreArray(ByteTools.hexStringToBytes(bean.getKpre()));
        targetKey.setReceiverMobile(bean.getRecMobileNo());
        targetKey.setStartTimestamp(bean.getStartDate());
        targetKey.setEndTimestamp(bean.getEndDate());
        targetKey.setLongitude(bean.getParkingLng());
        targetKey.setLatitude(bean.getParkingLat());
        targetKey.setKeyId(bean.getKeyId());
        targetKey.setOwnerUserId(bean.getOwnerUserId());
        targetKey.setOwnerMobile(bean.getOwnerMobileNo());
        targetKey.setCreateTimestamp(bean.getCreateDate());

        int mStyle;
        // Styles 1, 2 and 4 pass through; anything else is stored as 1.
        switch (bean.getStyle()) {
            case 1:
            case 2:
            case 4:
                mStyle = bean.getStyle();
                break;
            default:
                mStyle = 1;
        }

        targetKey.setStyle(mStyle);


        int mStatus;

        // Index statuses from 0 to 6 are stored as the bit 1 << status, the inverse of the
        // keyStatusToList expansion used in requests, so status 5 becomes 32. Other values become
        // 1, the same as status 0.
        switch (bean.getStatus()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                mStatus = (1 << bean.getStatus());
                break;
            default:
                mStatus = 1;
        }
        targetKey.setStatus(mStatus);

        targetKey.setExt(bean.getExt());
        targetKey.setLicenseNumber(bean.getLicenseNo());
        return targetKey;
    }

}
