/*
 * Builds a fingerprint string from the app's first signing certificate and its package name, and
 * returns an empty string if any step throws.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.SystemUtil;

import java.security.MessageDigest;
import java.util.Locale;

public class TokenSign
{
    public static String getInfo(Context context) {
        String relt ="";
        try {
            // Only signatures[0] is used, so an app with several signers gets the first signer's
            // value.
            byte[] cert = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0]
                    .toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();

            // Each byte becomes two upper-case hex digits, e.g. 0x0A gives "0A". The colons added
            // here are removed again below, which leaves 40 characters for the SHA-1 digest.
            for (byte b : publicKey) {
                String appendString = Integer.toHexString(0xFF & b)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String sh1 = hexString.toString().substring(0, hexString.toString().length()-1).replace(":","");
            String pn = ByteTools.hexBytes2String(context.getPackageName().getBytes());
            // The converted package name goes in the middle: the first 20 hex characters, then the
            // package part, then the last 20.
            String pnsh1 = sh1.substring(0,sh1.length()/2).concat(pn).concat(sh1.substring(sh1.length()/2));
            // digest() above already reset md, so this second hash covers only pnsh1.
            md.update(pnsh1.getBytes(), 0, pnsh1.getBytes().length);
            relt = ByteTools.hexBytes2String(md.digest());

        } catch (Exception e) {
            LogUtils.d(SystemUtil.class.getSimpleName(),
                    "get info occurred an exception:" + e.toString());
        }
        return relt;
    }
}
