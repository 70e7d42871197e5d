/*
 * Intercepts WebView resource loads and sends the matching ones through a certificate pinning
 * check. Every constructor ends in the one that wraps a PublicKeyTrustManager in an SSLPinner. For
 * each matching request, the pinner and the listener list go to About.CertificateChecker, and its
 * response is returned. The URL-only callback matches on a decoded prefix. The request-object
 * callback runs only on API 21 and later, goes through ResourceInterceptor, and matches on a
 * decoded scheme. Both decoders keep their loop state in static fields of other classes, so each
 * one holds a lock on a shared object while decoding.
 */
package com.jalvetro.dexguard.runtime.net;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvetro.dexguard.runtime.DebugBlocker;
import com.jalvetro.dexguard.runtime.blockDebugger;

import java.util.LinkedList;
import java.util.List;

public class SSLPinningWebViewClient extends WebViewClient {
    private final SSLPinner sslPinner;
    /**
     * Listeners are handed to the checker on every matching request. Duplicates are allowed, so
     * each add needs its own remove.
     */
    private final List<WrongSSLCertificateListener> listeners = new LinkedList<WrongSSLCertificateListener>();

    /**
     * Both array constructors delegate to the trust-manager constructor, so the pinner is built in
     * one place.
     */
    public SSLPinningWebViewClient(int[] resourcesArray) {
        this(new PublicKeyTrustManager(resourcesArray));
    }

    public SSLPinningWebViewClient(String[] pins) {
        this(new PublicKeyTrustManager(pins));
    }

    public SSLPinningWebViewClient(PublicKeyTrustManager trustManager) {
        sslPinner = new SSLPinner(trustManager);
    }

    public void addWrongCertificateListener(final WrongSSLCertificateListener listener) {
        listeners.add(listener);
    }

    public void removeWrongCertificateListener(final WrongSSLCertificateListener listener) {
        // List.remove drops only the first equal entry. Removing a listener that was never added
        // does nothing.
        listeners.remove(listener);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only URLs that start with the decoded prefix are checked. Returning null leaves every
        // other load to the WebView itself, and this path passes null for the method and the
        // headers.
        if (url.startsWith(decode(127 - TextUtils.indexOf("", "", 0), null, null, ""))) {
            return About.CertificateChecker(Uri.parse(url), null, null, sslPinner, listeners);
        } else {
            return null;
        }
    }

    @SuppressLint(value = {"NewApi"})
    static final class ResourceInterceptor {
        private static int indexOffset = -760135769;
        private static int lengthOffset = 18;
        private static int charOffset = 959490190;
        private static byte[] byteTable = new byte[]{};
        private static short[] shortTable;

        // Lives in its own NewApi-marked class because it calls WebResourceRequest methods. It is
        // reached only after the API 21 check in the outer callback.
        static android.webkit.WebResourceResponse intercept(final SSLPinningWebViewClient client, final android.webkit.WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            float scale = TypedValue.complexToFloat(0);
            // The scheme must equal the decoded string exactly. Unlike the URL-only path, this one
            // also passes on the request method and headers.
            if (scheme.equals(decodeString(-19 + (scale > 0.0F ? 1 : scale == 0.0F ? 0 : -1),
                    -959490086 - View.MeasureSpec.getSize(0), (byte) (android.os.Process.myTid() >> 22),
                    760135770 + MotionEvent.axisFromString(""), (short) Color.red(0)))) {
                return About.CertificateChecker(request.getUrl(), request.getMethod(),
                        request.getRequestHeaders(), client.sslPinner,
                        client.listeners);
            } else {
                return null;
            }
        }

        // Decodes an encoded string: each character is derived from the previous one
        // using the byte (or short) table.
        private static String decodeString(int lengthSeed, int firstChar, byte xorKey, int index, short addend) {
            String result;
            // The DebugBlocker fields act as read position, current character, previous character
            // and counter. The lock stops concurrent decodes from overwriting each other's state.
            synchronized (DebugBlocker.CertificateChecker) {
                StringBuilder builder = new StringBuilder();
                int length = lengthSeed + lengthOffset;
                // A computed length of -1 means the real length is stored in the table at index +
                // indexOffset. It is read from the byte table when that exists and from the short
                // table otherwise.
                boolean lengthFromTable = length == -1;
                if (lengthFromTable) {
                    if (byteTable != null) {
                        length = (byte) (byteTable[index + indexOffset] + lengthOffset);
                    } else {
                        length = (short) (shortTable[index + indexOffset] + lengthOffset);
                    }
                }
                // A length of zero or less gives an empty string.
                if (length > 0) {
                    // Codes are read backwards from this start position. Example: a length of 3
                    // not taken from the table starts at index + indexOffset + 1, then reads that
                    // slot and the one before it, one code for each character after the first.
                    DebugBlocker.values = index + length - 2 + indexOffset + (lengthFromTable ? 1 : 0);
                    DebugBlocker.valueOf = (char) (firstChar + charOffset);
                    builder.append(DebugBlocker.valueOf);
                    DebugBlocker.About = DebugBlocker.valueOf;
                    DebugBlocker.checkCertificate = 1;
                    while (DebugBlocker.checkCertificate < length) {
                        if (byteTable != null) {
                            byte code = byteTable[DebugBlocker.values--];
                            // Each character is the previous one plus (code + addend) XOR xorKey.
                            // A wrong code therefore shifts every character after it.
                            DebugBlocker.valueOf = (char) (DebugBlocker.About + ((byte) (code + addend) ^ xorKey));
                        } else {
                            short code = shortTable[DebugBlocker.values--];
                            DebugBlocker.valueOf = (char) (DebugBlocker.About + ((short) (code + addend) ^ xorKey));
                        }
                        builder.append(DebugBlocker.valueOf);
                        DebugBlocker.About = DebugBlocker.valueOf;
                        DebugBlocker.checkCertificate++;
                    }
                }
                result = builder.toString();
            }
            return result;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This guard keeps ResourceInterceptor from running on older releases. Returning null
        // there leaves the load to the WebView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return ResourceInterceptor.intercept(this, request);
        }

        return null;
    }

    private static char[] charTable = new char[]{};
    private static int offset = 188;
    private static boolean useChars = true;
    private static boolean useBytes = true;

    // Decodes an encoded string by looking up its codes, in reverse order, in the character table.
    private static String decode(int shift, int[] codes, String chars, String bytes) {
        try {
            // While useBytes is true only the byte path runs. The chars path and the codes path
            // follow it, each behind its own flag.
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            // The blockDebugger fields hold the length and the loop index, so the lock stops
            // concurrent decodes that share them.
            synchronized (blockDebugger.values) {
                char[] table = charTable;
                int base = offset;
                if (useBytes) {
                    blockDebugger.CertificateChecker = byteCodes.length;
                    char[] result = new char[blockDebugger.CertificateChecker];
                    blockDebugger.valueOf = 0;
                    while (blockDebugger.valueOf < blockDebugger.CertificateChecker) {
                        // Codes are read in reverse. The byte path adds shift before the table
                        // lookup, while the other two paths subtract it. Example: byte codes {5,
                        // 9} with shift 1 and base 188 give result[0] = table[10] - 188 and
                        // result[1] = table[6] - 188.
                        result[blockDebugger.valueOf] = (char) (table[byteCodes[blockDebugger.CertificateChecker - 1
                                - blockDebugger.valueOf] + shift] - base);
                        blockDebugger.valueOf++;
                    }
                    return new String(result);
                }
                if (useChars) {
                    blockDebugger.CertificateChecker = charCodes.length;
                    char[] result = new char[blockDebugger.CertificateChecker];
                    blockDebugger.valueOf = 0;
                    while (blockDebugger.valueOf < blockDebugger.CertificateChecker) {
                        result[blockDebugger.valueOf] = (char) (table[charCodes[blockDebugger.CertificateChecker - 1
                                - blockDebugger.valueOf] - shift] - base);
                        blockDebugger.valueOf++;
                    }
                    return new String(result);
                }
                blockDebugger.CertificateChecker = codes.length;
                char[] result = new char[blockDebugger.CertificateChecker];
                blockDebugger.valueOf = 0;
                while (blockDebugger.valueOf < blockDebugger.CertificateChecker) {
                    result[blockDebugger.valueOf] = (char) (table[codes[blockDebugger.CertificateChecker - 1
                            - blockDebugger.valueOf] - shift] - base);
                    blockDebugger.valueOf++;
                }
                return new String(result);
            }
        } catch (Throwable thrown) {
            // Any failure leaves unwrapped, including the checked UnsupportedEncodingException
            // from getBytes.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts throwing
        // the checked throwable. The RuntimeException return type exists only so callers can write
        // throw sneakyThrow(...) as a statement that ends the path.
        throw (T) thrown;
    }
}
