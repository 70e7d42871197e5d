/*
 * Turns the response of an owned-key query into a list of QuaririaSecureKey objects for a
 * QuaririaKeysCallback. onSuccess takes the encrypted payload from the response's data bean and
 * decrypts it through Resolver. It parses the payload as JSON, converts each entry of the "result"
 * array with parseFormVirtualBean, and works out from the paging fields whether another page
 * exists. Transport failures keep their HTTP code and message. A missing data bean or a null JSON
 * result gives 3003, and an exception while parsing or converting gives 9999.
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

final class OwnedKeyQueryListener implements DisposeDataListener {
    private QuaririaKeysCallback callback;

    OwnedKeyQueryListener(QuaririaKeysCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException ex) {
        this.callback.onError(new QuaririaException(ex.getErrorCode(), ex.getErrorMessage()));
    }

    @Override
    public final void onSuccess(Object response) {
        KeySharedQuerryResponse keyResponse = (KeySharedQuerryResponse) response;

        KeySharedQuerryResponse.DataBean dataBean = keyResponse.getData();
            // Without a data bean there is no payload to decrypt, so error 3003 is reported and
            // nothing else runs.
            if (null == dataBean) {
                callback.onError(new QuaririaException(3003));
                return;
            }
        String enData = dataBean.getResData();

        String deData = Resolver.getInstance().decrypt(enData);

        LogUtils.i(SecureKeyQuery.class, "owned key response received");
        try {
            // Malformed JSON throws here and lands in the catch below with code 9999; a null parse
            // result takes the 3003 branch instead.
            JsonObject jsonObject = new Gson().fromJson(deData, JsonObject.class);
            if (null != jsonObject) {
                // A missing "result" member gives null here, which is reported as an empty list
                // with no next page; a member that is not an array throws ClassCastException and
                // ends as 9999.
                JsonArray jsonArray = jsonObject.getAsJsonArray("result");

                if (null != jsonArray) {
                    LogUtils.d(SecureKeyQuery.class, "key Query keys success");
                    Type fooType = new OwnedKeyListType().getType();
                    List<VirtualkeyBean> list = new Gson().fromJson(jsonArray.toString(), fooType);

                    List<QuaririaSecureKey> targetList = new ArrayList<>();
                    for (VirtualkeyBean bean : list) {

                        // Null entries in the array come back as null and are dropped, so the list
                        // can be shorter than the server's array.
                        QuaririaSecureKey secureKey = parseFormVirtualBean(bean);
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
                        // More pages exist when totalCount exceeds what the pages read so far
                        // hold. For example, pageNo 2, pageSize 10 and totalCount 25 give 25 > 20,
                        // so true, while pageNo 3 gives 25 > 30, so false. Missing or non-numeric
                        // fields take part as 0.
                        pageFlag = (pageNo < 0 || pageSize < 0) ? false :  (totalCount > pageNo * pageSize);
                    }
                    callback.onSuccess(targetList, pageFlag);

                } else {
                    // 未查到钥匙
                    callback.onSuccess(new ArrayList<QuaririaSecureKey>(), false);
                }

            } else {
                callback.onError(new QuaririaException(3003));
            }
        } catch (Exception er) {
            callback.onError(new QuaririaException(9999));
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
        // The same hex kpre string is stored twice: as a long from KpreHelper and as raw bytes
        // from ByteTools.
        targetKey.setKpre(KpreHelper.transStringKpreToLong(bean.getKpre()));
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

        // Only styles 1, 2 and 4 are kept; any other value is stored as 1.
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

        // The server sends the status as an index from 0 to 6, and the key stores it as the single
        // bit 1 << status, so status 3 becomes 8. This mirrors the bitmask that keyStatusToList
        // expands for requests. Any other value becomes 1, the same as status 0.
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
