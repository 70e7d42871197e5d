/*
 * Receives the HTTP reply of a shared-key list request, the listener used by both shared-key
 * queries in SecureKeyBusiness. The data block's resData is decrypted through Resolver, the
 * "result" array is read into VirtualkeyBean objects using KeyListType, and each bean is mapped
 * field by field onto a QuaririaSecureKey. Style and status values are normalised on the way.
 * Paging fields then decide the more-pages flag. Errors go to the same QuaririaKeysCallback: HTTP
 * failures with their own code and message, a missing data block or null JSON as 3003, and any
 * exception while mapping as code 1.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.http.request.KpreHelper;
import com.quariria.key.security.Resolver;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the encrypted shared-key query response into QuaririaSecureKey objects plus a
 * has-more-pages flag.
 */
final class KeyQueryListener implements DisposeDataListener {
    private QuaririaKeysCallback callback;

    KeyQueryListener(QuaririaKeysCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException e) {
        // Both the code and the message from the HTTP layer are forwarded.
        callback.onError(new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }


    @Override
    public final void onSuccess(Object obj) {
        KeySharedQuerryResponse response = (KeySharedQuerryResponse) obj;
        KeySharedQuerryResponse.DataBean data = response.getData();
        if (data == null) {
            callback.onError(new QuaririaException(3003));
            return;
        }
        String raw = data.getResData();
        // Decryption runs outside the try block, so an exception thrown here leaves onSuccess
        // instead of reaching the callback.
        String decode = Resolver.getInstance().decrypt(raw);

        LogUtils.i(SecureKeyBusiness.class, "sharing key response received");

        try {
            JsonObject json = new Gson().fromJson(decode, JsonObject.class);
            // Gson returns null when the decoded text is null or empty, and that case is reported
            // as 3003.
            if (json == null) {
                callback.onError(new QuaririaException(3003));
                return;
            }
            JsonArray result = json.getAsJsonArray("result");
            // A reply without "result" counts as a successful, empty last page.
            if (null == result) {
                // 查询成功但结果为空
                callback.onSuccess(new ArrayList<QuaririaSecureKey>(), false);
                return;
            }
            LogUtils.d(SecureKeyBusiness.class, "key Query keys success");
            final Type type = new KeyListType().getType();
            List<VirtualkeyBean> list = new Gson().fromJson(result.toString(), type);
            List<QuaririaSecureKey> listSecureKeyInfos = new ArrayList<QuaririaSecureKey>();
            // Null entries in the array are skipped rather than failing the whole page.
            for (VirtualkeyBean bean : list) {
                if (null == bean) {
                    continue;
                }
                QuaririaSecureKey key = new QuaririaSecureKey();
                key.setVin(bean.getVin());
                // The hex kpre string is kept twice: as a long through KpreHelper and as raw bytes
                // through ByteTools.
                key.setKpre(KpreHelper.transStringKpreToLong(bean.getKpre()));
                key.setKpreArray(ByteTools.hexStringToBytes(bean.getKpre()));
                key.setReceiverMobile(bean.getRecMobileNo());
                key.setStartTimestamp(bean.getStartDate());
                key.setEndTimestamp(bean.getEndDate());
                key.setLongitude(bean.getParkingLng());
                key.setLatitude(bean.getParkingLat());
                key.setKeyId(bean.getKeyId());
                key.setOwnerUserId(bean.getOwnerUserId());
                key.setOwnerMobile(bean.getOwnerMobileNo());
                key.setCreateTimestamp(bean.getCreateDate());
                //这里需要再转换一次
                switch (bean.getStyle()) {
                    case 1:
                    case 2:
                    case 4:
                        key.setStyle(bean.getStyle());
                        break;
                    default:
                        key.setStyle(1);
                        break;
                }
                // Status arrives as an index from 0 to 6 and is stored as a single bit, the
                // inverse of statusFlagsToList. For example, 3 becomes 1 << 3 = 8. Values outside
                // the range become 1, the bit for index 0.
                switch (bean.getStatus()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        key.setStatus(1 << bean.getStatus());
                        break;
                    default:
                        key.setStatus(1);
                        break;
                }
                key.setExt(bean.getExt());
                key.setLicenseNumber(bean.getLicenseNo());
                listSecureKeyInfos.add(key);
            }
            // Absent or non-numeric paging fields parse as 0. Example: pageNo 2, pageSize 10 and
            // totalCount 25 gives 25 > 20, so there are more pages. With totalCount 20 there are
            // none. With all three absent, 0 > 0 is false.
            boolean hasMorePageFlag = false;
            if (json != null) {
                //处理翻页信息
                int pageNo = SecureKeyBusiness.parseIntOrZero(json.getAsJsonPrimitive("pageNo"));
                int pageSize = SecureKeyBusiness.parseIntOrZero(json.getAsJsonPrimitive("pageSize"));
                int totalCount = SecureKeyBusiness.parseIntOrZero(json.getAsJsonPrimitive("totalCount"));

                //分页参数有效
                if (pageNo >= 0 && pageSize >= 0) {
                    hasMorePageFlag = (totalCount > pageNo * pageSize);
                }
            }
            callback.onSuccess(listSecureKeyInfos, hasMorePageFlag);
            return;

        } catch (Exception e) {
            // Failures such as "result" not being a JSON array end up here, because Gson's
            // getAsJsonArray then throws ClassCastException. They are reported as the generic code
            // 1, not 3003.
            callback.onError(new QuaririaException(1));
        }
        return;
    }
}
