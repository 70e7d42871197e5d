/*
 * Converts a shared key's kpre between hex-string and long form for request parameters. Twelve F
 * characters are treated as the default value.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

public class KpreHelper {
    /**
     * 将钥匙上的Kpre字符串转长整型
     * @param hexKpre kpre字符串
     * @return kpre long型
     */
    public static long transStringKpreToLong(String hexKpre) {
        return DKString.toLong(hexKpre, 16);
    }

    static String getKpreHexString(QuaririaSharedSecureKey sharedSecureKey) {
        String defaultKPre = "FFFFFFFFFFFF";
        if (null == sharedSecureKey) {
            return defaultKPre;
        }
        // The long form wins whenever it differs from the default. It is formatted by DKString
        // with a length argument of 12.
        if (sharedSecureKey.getKpre() != DKString.toLong(defaultKPre, 16)) {
            return DKString.longToHexString(sharedSecureKey.getKpre(), 12);
        }
        // The byte array is consulted only when the long equals the default. If the array also
        // reads as the default, the default is returned.
        if (ByteTools.hexBytes2String(sharedSecureKey.getKpreArray()).equalsIgnoreCase(defaultKPre)) {
            return defaultKPre;
        }
        String hexKpre = ByteTools.hexBytes2String(sharedSecureKey.getKpreArray());
        // Only the first 12 hex characters are kept. A 16-character string loses its last four.
        if (hexKpre.length() > 12) {
            return hexKpre.substring(0, 12);
        }
        return hexKpre;
    }
}
