/*
 * Decides whether a car key pass can be added to the wallet. It first reads the installed wallet's
 * version code, and only when that reaches the minimum does it ask the Huawei wallet pass
 * repository. A version that is too low short-circuits with a locally built reply of code 93006.
 * Both paths go through toResponse, so a missing reply becomes code 997. The reflection names come
 * from decode, which works on the shared CipherState fields under its lock.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cipher.runtime.CipherState;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

/**
 * 华为钱包版本检查
 */
public final class HwVersionChecker {
    /**
     * Minimum accepted version code: 900133039 fails the check and 900133040 passes.
     */
    private static final long SPECIAL_CHK = 900133040L;
    private static final int CIPHER_KEY = 176;
    private final String passId;
    private final String token;

    /**
     * The VIN code serves as the pass id.
     */
    public HwVersionChecker(String vinCode, String token) {
        passId = vinCode;
        this.token = token;
    }

    /**
     * 钱包版本是否不低于支持的最低版本
     */
    private boolean isSupportedVersion() {
        try {
            long versionCode = 0;
            try {
                PackageManager packageManager = InitBusiness.getAppContext().getPackageManager();
                PackageInfo packageInfo;
                // 通过反射读取包信息，类名与方法名为加密字符串
                try {
                    Class<?> managerClass = Class.forName(decode("", 274, 15, true, 33));
                    packageInfo = (PackageInfo) managerClass.getMethod(decode("", 276, 8, false, 14),
                            String.class, int.class).invoke(packageManager, "", 16384);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Below Android P the int version field is read reflectively; from P on, the long
                // version code is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    Class<?> infoClass = Class.forName(decode("", 273, 7, false, 30));
                    versionCode = infoClass.getField(decode("", 280, 7, false, 11)).getInt(packageInfo);
                } else {
                    versionCode = packageInfo.getLongVersionCode();
                }
                LogUtils.i(this, "hw version code is " + versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // versionCode stays 0 when the package lookup fails, so the check then returns false.
            return versionCode >= SPECIAL_CHK;
        } catch (Throwable thrown) {
            // Other throwables propagate unchanged, checked ones included, without a throws
            // clause.
            throw rethrow(thrown);
        }
    }

    /**
     * 能否添加 车辆钥匙
     */
    public Response<Object> canAddPass() {
        // 低版本钱包不支持开具车钥匙
        if (!isSupportedVersion()) {
            LogUtils.i(this, "hw can add pass is low version");
            WalletPassApiResponse response = new WalletPassApiResponse();
            response.setReturnCode("93006");
            response.setReturnRes("钱包版本过低");
            return toResponse(response);
        }

        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance()
                .canAddPass(passId, token);
        return toResponse(response);
    }

    private static Response<Object> toResponse(WalletPassApiResponse response) {
        return null != response
                ? new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes())
                : new Response<>(997, "钱包接口超时");
    }

    /**
     * 解密字符串：逐字符偏移后循环移位，可选倒序
     */
    private static String decode(String encoded, int offset, int rotation, boolean reverse, int length) {
        // Each code unit becomes offset plus the source unit minus 176, so offset 274 adds 98. A
        // left rotation by rotation then turns "abcde" with 2 into "cdeab", and reverse flips the
        // result. The loops use CipherState's shared fields, so the lock keeps concurrent calls
        // from corrupting each other. A rotation above length makes arraycopy throw.
        char[] source = encoded != null ? encoded.toCharArray() : null;
        synchronized (CipherState.lock) {
            char[] chars = new char[length];
            CipherState.index = 0;
            while (CipherState.index < length) {
                CipherState.current = source[CipherState.index];
                chars[CipherState.index] = (char) (offset + CipherState.current);
                chars[CipherState.index] -= CIPHER_KEY;
                CipherState.index++;
            }
            if (rotation > 0) {
                CipherState.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - CipherState.rotation, CipherState.rotation);
                System.arraycopy(copy, CipherState.rotation, chars, 0, length - CipherState.rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                CipherState.index = 0;
                while (CipherState.index < length) {
                    reversed[CipherState.index] = chars[length - CipherState.index - 1];
                    CipherState.index++;
                }
                chars = reversed;
            }
            return new String(chars);
        }
    }

    /**
     * Erasure turns the cast into a no-op, so any throwable, checked or not, is thrown as is. The
     * declared RuntimeException return only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
