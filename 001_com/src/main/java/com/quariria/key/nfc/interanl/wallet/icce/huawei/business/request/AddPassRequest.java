/*
 * Asks the wallet, through WalletPassRepository.canAddPass, whether a pass can be added for a card
 * number, and converts the wallet reply into a Response. Before that call, execute reads a version
 * code from a PackageInfo obtained through the PackageManager. If the code is below 900133040, it
 * returns 93006 without contacting the wallet. The class, method and field names used for that
 * lookup are built at run time by decodeString from the static stringTable and stringKey, under a
 * lock held in StringDecodeState. Checked exceptions from the lookup are rethrown unchecked
 * through sneakyThrow.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.guard.runtime.StringDecodeState;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

public final class AddPassRequest {
    private final String cardNo;
    /**
     * Receives whatever the caller passes second; DeleteNfcKeyTask supplies its deviceToken here.
     */
    private final String appId;
    /**
     * decodeString reads length entries from this array, starting at the caller's offset.
     */
    private static char[] stringTable = new char[]{};
    /**
     * Mixed into every decoded character, after being multiplied by that character's index.
     */
    private static long stringKey = -3696174665111741359L;

    public AddPassRequest(String cardNo, String appId) {
        this.cardNo = cardNo;
        this.appId = appId;
    }

    /**
     * Returns true when the version code is below 900133040. If the lookup throws
     * NameNotFoundException, versionCode stays 0, so the result is still true; other failures
     * propagate unchecked.
     */
    private boolean isVersionTooLow() {
        try {
            long versionCode = 0L;
            try {
                PackageManager packageManager = InitBusiness.getAppContext().getPackageManager();
                PackageInfo packageInfo;
                try {
                    // The package info is fetched reflectively, with class and method names stored encoded
                    Object[] args = new Object[2];
                    // Arguments for a method taking a String and an int: an empty string and the
                    // GET_CONFIGURATIONS flag.
                    args[1] = PackageManager.GET_CONFIGURATIONS;
                    args[0] = "";
                    Object[] className = new Object[1];
                    // Key, length and offset are computed from platform calls, and the decoded
                    // string is written into the single-element array passed last.
                    decodeString((char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                            33 - TextUtils.indexOf("", ""), View.resolveSizeAndState(0, 0, 0), className);
                    Class<?> managerClass = Class.forName(((String) className[0]).intern());
                    char methodKey = (char) (49302 + Color.blue(0));
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Object[] methodName = new Object[1];
                    decodeString(methodKey,
                            14 + (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                            34 + ImageFormat.getBitsPerPixel(0), methodName);
                    // Looks up a public method with a (String, int) signature on the decoded
                    // class, invokes it on the PackageManager instance and casts the result to
                    // PackageInfo.
                    packageInfo = (PackageInfo) managerClass.getMethod(((String) methodName[0]).intern(),
                            String.class, int.class).invoke(packageManager, args);
                } catch (Throwable e) {
                    // Unwrap the exception thrown by the reflectively invoked method
                    Throwable cause = e.getCause();
                    // Reflection wraps exceptions from the invoked method, so the cause is
                    // rethrown to let the NameNotFoundException catch below receive it.
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // From API 28 getLongVersionCode is used; older releases read an int field through
                // a decoded class and field name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    char classKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                    int classLength = 30 - (ViewConfiguration.getEdgeSlop() >> 16);
                    float maxVolume = AudioTrack.getMaxVolume();
                    Object[] infoClassName = new Object[1];
                    decodeString(classKey, classLength, 46 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            infoClassName);
                    Class<?> packageInfoClass = Class.forName(((String) infoClassName[0]).intern());
                    char fieldKey = (char) (28858 + TextUtils.lastIndexOf("", '0'));
                    float maxVolume1 = AudioTrack.getMaxVolume();
                    Object[] fieldName = new Object[1];
                    decodeString(fieldKey, 10 + (maxVolume1 > 0.0F ? 1 : maxVolume1 == 0.0F ? 0 : -1),
                            78 + TextUtils.lastIndexOf("", '0', 0, 0), fieldName);
                    // getInt returns an int, which is widened to long for the comparison below.
                    versionCode = packageInfoClass.getField(((String) fieldName[0]).intern()).getInt(packageInfo);
                }
                LogUtils.i(this, "hw version code is " + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Example: a version code of 900133039 returns true and blocks the wallet call;
            // 900133040 or higher lets it proceed.
            if (versionCode < 900133040L) {
                return true;
            }

            return false;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A low version yields code 93006 with a local message; otherwise the repository reply is
     * converted by toResponse.
     */
    public final Response<Object> execute() {
        if (isVersionTooLow()) {
            LogUtils.i(this, "hw can add pass is low version");
            WalletPassApiResponse walletPassApi = new WalletPassApiResponse();
            walletPassApi.setReturnCode("93006");
            walletPassApi.setReturnRes("钱包版本过低");
            return toResponse(walletPassApi);
        }
        WalletPassApiResponse walletPassApi =
                WalletPassRepository.getInstance().canAddPass(cardNo, appId);
        return toResponse(walletPassApi);
    }

    /**
     * A null reply becomes code 997 with a timeout message. Otherwise the return code string is
     * parsed with Integer.parseInt, which throws NumberFormatException for a non-numeric code.
     */
    private static Response<Object> toResponse(WalletPassApiResponse walletPassApi) {
        if (walletPassApi == null) {
            return new Response<>(997, "钱包接口超时");
        } else {
            return new Response<>(
                    Integer.parseInt(walletPassApi.getReturnCode()), walletPassApi.getReturnRes());
        }
    }

    /**
     * Builds a string of length characters. Each one is the stringTable entry at offset plus its
     * index, XORed with index times stringKey and with key, then narrowed to char.
     */
    private static void decodeString(char key, int length, int offset, Object[] out) {
        String decoded;
        // The loop index is the static StringDecodeState.index, so the lock keeps concurrent
        // decodes from overwriting each other's position.
        synchronized (StringDecodeState.lock) {
            char[] chars = new char[length];
            StringDecodeState.index = 0;
            while (StringDecodeState.index < length) {
                chars[StringDecodeState.index] = (char) (int) (stringTable[offset + StringDecodeState.index]
                        ^ StringDecodeState.index * stringKey ^ key);
                StringDecodeState.index++;
            }
            decoded = new String(chars);
        }
        out[0] = decoded;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as unchecked at the call site, so any Throwable passes Java's checks. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) and end the branch.
        throw (T) thrown;
    }
}
