/*
 * Intercepts WebView resource loads for a Cordova engine and sorts each request into one of three
 * paths. URLs matching an encoded prefix or scheme go to About.CertificateChecker together with
 * the SSLPinner and the registered listeners. URLs starting with assetPrefix are answered from the
 * AssetManager through a pluggable stream factory, and anything else falls back to the Cordova
 * superclass. The string-URL callback does this directly, while the request-based callback returns
 * null below API 21 and otherwise delegates to RequestInterceptor, which applies the same split
 * using the request's scheme, method and headers. Every constructor funnels into the five-argument
 * one, so pinner, listeners, prefix and factory are all set before any request arrives.
 */
package com.jalvetro.dexguard.runtime.net;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jalvetro.dexguard.runtime.DebugDetector;
import com.jalvetro.dexguard.runtime.encryption.AssetInputStreamFactory;
import com.jalvetro.dexguard.runtime.isDebuggableInternal;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * A {@link SystemWebViewClient} that validates SSL certificates.
 * It blocks connections that use an invalid certificate for a domain
 * and serves assets through an {@link AssetInputStreamFactory}.
 */
public class SSLPinningEncryptedSystemWebViewClient extends SystemWebViewClient {

    /**
     * Source characters for decodeString; each call copies out the slice selected by the offset
     * and length in its int array argument.
     */
    private static final char[] decodeTable = new char[]{};
    /**
     * Used to verify the certificates.
     */
    private       SSLPinner                                        pinner;
    /**
     * Passed by reference, not copied, to About.CertificateChecker on each checked request, so
     * later add or remove calls affect what that call sees.
     */
    private final List<WrongSSLCertificateListener>                listeners;

    /**
     * The asset manager to retrieve assets.
     */
    private AssetManager assetManager;

    /**
     * If the URL starts with this prefix, then Cordova sends the data
     * from the rest of the URL as an asset.
     */
    private String assetPrefix;

    /**
     * A factory for {@link InputStream}s from assets.
     */
    private AssetInputStreamFactory streamFactory;

    /**
     * Static counters rewritten with a sum modulo 128, keeping them in 0..127; createResponse
     * reads the parity of nextDebugCounter to choose its extension test, so these values can
     * change a response.
     */
    private static int debugCounter = 0;
    private static int nextDebugCounter = 1;

    /**
     * Convenience constructors build a PublicKeyTrustManager from the given certificates; the ones
     * without a factory argument reach the four-argument trust-manager constructor, which supplies
     * DefaultAssetInputStreamFactory.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine parentEngine, AssetManager assets, String assetPrefix, int[] certificates) {
        this(parentEngine, assets, assetPrefix, new PublicKeyTrustManager(certificates));
    }
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine parentEngine, AssetManager assets, String assetPrefix, AssetInputStreamFactory streamFactory, int[] certificates) {
        this(parentEngine, assets, assetPrefix, streamFactory, new PublicKeyTrustManager(certificates));
    }

    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine parentEngine, AssetManager assets,
                                                  String assetPrefix, String[] certificates) {
        this(parentEngine, assets, assetPrefix, new PublicKeyTrustManager(certificates));
    }
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine parentEngine, AssetManager assets,
                                                  String assetPrefix, AssetInputStreamFactory streamFactory, String[] certificates) {
        this(parentEngine, assets, assetPrefix, streamFactory, new PublicKeyTrustManager(certificates));
    }

    /**
     * Supplies DefaultAssetInputStreamFactory, which opens asset paths unchanged with
     * AssetManager.open.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine appContext, AssetManager assets, String assetPrefix, PublicKeyTrustManager trustManager) {
        this(appContext, assets, assetPrefix, new DefaultAssetInputStreamFactory(), trustManager);
    }

    /**
     * The trust manager is wrapped in a new SSLPinner owned by this client, and the listener list
     * starts empty.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine appContext, AssetManager assets, String assetPrefix, AssetInputStreamFactory streamFactory, PublicKeyTrustManager trustManager) {
        super(appContext);
        this.assetManager = assets;
        this.pinner = new SSLPinner(trustManager);
        this.listeners = new LinkedList<>();
        this.assetPrefix = assetPrefix;
        this.streamFactory = streamFactory;
    }

    /**
     * Register a {@link WrongSSLCertificateListener} that will get
     * notified when a wrong SSL certificate is encountered.
     * @see WrongSSLCertificateListener
     */
    public void addWrongCertificateListener(WrongSSLCertificateListener listener) {
        // Duplicates are not filtered, so a listener added twice is stored twice and needs two
        // remove calls, since LinkedList.remove drops only the first match.
        listeners.add(listener);
    }

    /**
     * Unregister a previously registered {@link WrongSSLCertificateListener}.
     * Unregistering a {@link WrongSSLCertificateListener} that is not registered
     * will have no effect.
     */
    public void removeWrongCertificateListener(WrongSSLCertificateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // URLs matching the encoded prefix go through the SSL
        // certificate check.
        // Other URLs that start with the custom asset prefix are
        // served locally from the assets, without certificate checks.
        if (!url.startsWith(decodeString(false, "", new int[]{ }))) {
            // Reached only when the encoded-prefix test fails, so a URL matching both prefixes
            // takes the certificate path, not the asset path.
            if (url.startsWith(assetPrefix)) {
                // Worked case: with nextDebugCounter at 1, i is 24, debugCounter becomes 24 and
                // the even branch returns createResponse(url).
                int i = nextDebugCounter + 23;
                debugCounter = i % 128;
                if (i % 2 != 0) {
                    WebResourceResponse superResponse = createResponse(url);
                    ((Object) null).hashCode();
                    return superResponse;
                }
                return createResponse(url);
            }
            // Neither prefix matched, so the Cordova superclass handles the URL as it normally
            // would.
            WebResourceResponse superResponse = super.shouldInterceptRequest(view, url);
            int i2 = nextDebugCounter + 65;
            debugCounter = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                return superResponse;
            }
            return superResponse;
        }
        int i3 = 2 % 2;
        // Method and headers are null because the string callback has neither; the pinner and the
        // live listener list are handed over as they are.
        return About.CertificateChecker(Uri.parse(url), null, null, this.pinner, this.listeners);
    }

    /**
     * From API 21 on, RequestInterceptor is asked first and the Cordova superclass is used only
     * when it yields null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        int i = 2 % 2;
        int i2 = nextDebugCounter + 9;
        debugCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
        // The WebResourceRequest overload exists from API 21, so older levels get null here.
        if (!(Build.VERSION.SDK_INT >= 21)) {
            return null;
        }
        int i3 = debugCounter + 55;
        nextDebugCounter = i3 % 128;
        if (i3 % 2 == 0) {
        }
        WebResourceResponse response = RequestInterceptor.shouldIntercept(this, request);
        // A null from the interceptor covers three cases: no prefix matched, an asset failed to
        // open, or the certificate checker returned null; in each one the superclass takes over.
        return response == null ? super.shouldInterceptRequest(view, request) : response;
    }

    /**
     * Strips assetPrefix from url to get the asset path, looks up a MIME type from the text after
     * the last dot, and wraps a stream from streamFactory in a WebResourceResponse whose encoding
     * comes from decodeString. Both callers check that url starts with assetPrefix first, which
     * the substring relies on.
     */
    private WebResourceResponse createResponse(String url) {
        int i = 2 % 2;
        int i2 = nextDebugCounter + 55;
        debugCounter = i2 % 128;
        // The parity of nextDebugCounter plus 55 picks the extension test: even looks for a dot,
        // odd looks for a question mark. For example, nextDebugCounter 1 gives 56, which is even,
        // so the dot test runs.
        int i3 = i2 % 2;
        String assetPath = null;
        String mimeType = null;
        MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
        boolean hasExtension;
        switch (i3) {
            case 0:
                assetPath = url.substring(assetPrefix.length());
                hasExtension = assetPath.lastIndexOf('.') >= 0;
                break;
            default:
                assetPath = url.substring(assetPrefix.length());
                hasExtension = assetPath.lastIndexOf('?') >= 0;
                break;
        }
        // Without an extension the MIME type stays null.
        if (hasExtension) {
            // For the path www/app.js the extension passed to MimeTypeMap is js.
            mimeType = mimeTypes.getMimeTypeFromExtension(assetPath.substring(assetPath.lastIndexOf('.') + 1));
        }
        try {
            // An IOException from opening the asset becomes a null response, which the callers
            // pass on so the superclass can handle the URL.
            InputStream input = streamFactory.createInputStream(assetManager, assetPath);
            WebResourceResponse response = new WebResourceResponse(mimeType, decodeString(true, "", new int[]{ }), input);
            int i4 = debugCounter + 45;
            nextDebugCounter = i4 % 128;
            if (i4 % 2 == 0) {
            }
            return response;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Default factory used by the constructors that take no factory; it opens the given path with
     * AssetManager.open and does not transform the stream.
     */
    static final class DefaultAssetInputStreamFactory implements AssetInputStreamFactory {

        private static int state = 0;
        private static int nextState = 1;
        private DefaultAssetInputStreamFactory() {
        }

        @Override
        public final InputStream createInputStream(AssetManager assetManager, String str) throws IOException {
            int i = 2 % 2;
            int i2 = state + 93;
            nextState = i2 % 128;
            if (i2 % 2 == 0) {
                InputStream openInputStream = assetManager.open(str);
                ((Object) null).hashCode();
                return openInputStream;
            }
            return assetManager.open(str);
        }
    }

    /**
     * Rebuilds a string from a slice of decodeTable; iArr holds offset, length, a shift amount and
     * a rotation count. When str's bytes are present, each output char is the source char doubled,
     * plus one where the matching byte is 1, minus the previous output char. The array is then
     * rotated left, reversed when z is true, and finally has the shift subtracted from each char.
     */
    private static String decodeString(boolean z, String str, int[] iArr) {
        String str2;
        byte[] bytes = null;
        if (str != null) {
            try {
                bytes = str.getBytes("");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }
        byte[] bArr = bytes;
        boolean z2 = z;
        int[] iArr2 = iArr;
        // The lock matters because the loop index lives in the static
        // DebugDetector.CertificateChecker field, which concurrent callers would otherwise
        // overwrite mid-loop.
        synchronized (DebugDetector.checkCertificate) {
            int offset = iArr2[0];
            int length = iArr2[1];
            int paddingStart = iArr2[2];
            int paddingLength = iArr2[3];
            char[] result = decodeTable;
            char[] copy = new char[length];
            System.arraycopy(result, offset, copy, 0, length);
            if (null != bArr) {
                char[] decoded = new char[length];
                DebugDetector.CertificateChecker = 0;
                char last = 0;
                while (DebugDetector.CertificateChecker < decoded.length) {
                    if (bArr[DebugDetector.CertificateChecker] == 1) {
                        decoded[DebugDetector.CertificateChecker] = (char) ((copy[DebugDetector.CertificateChecker] * 2) + 1 - last);
                    } else {
                        decoded[DebugDetector.CertificateChecker] = (char) ((copy[DebugDetector.CertificateChecker] * 2) - last);
                    }
                    last = decoded[DebugDetector.CertificateChecker];
                    DebugDetector.CertificateChecker++;
                }
                copy = decoded;
            }
            // Rotation example: with length 5 and paddingLength 2, abcde becomes cdeab.
            if (paddingLength > 0) {
                char[] temp = new char[length];
                System.arraycopy(copy, 0, temp, 0, temp.length);
                System.arraycopy(temp, 0, copy, temp.length - paddingLength, paddingLength);
                System.arraycopy(temp, paddingLength, copy, 0, temp.length - paddingLength);
            }
            if (z2) {
                char[] reversed = new char[length];
                DebugDetector.CertificateChecker = 0;
                while (DebugDetector.CertificateChecker < reversed.length) {
                    reversed[DebugDetector.CertificateChecker] = copy[(reversed.length - DebugDetector.CertificateChecker) - 1];
                    DebugDetector.CertificateChecker++;
                }
                copy = reversed;
            }
            // iArr[2] is the same value as paddingStart; with 3, the char d becomes a.
            if (paddingStart > 0) {
                DebugDetector.CertificateChecker = 0;
                while (DebugDetector.CertificateChecker < copy.length) {
                    copy[DebugDetector.CertificateChecker] = (char) (copy[DebugDetector.CertificateChecker] - iArr[2]);
                    DebugDetector.CertificateChecker++;
                }
            }
            str2 = new String(copy);
        }
        return str2;
    }

    /**
     * Throws any Throwable unchecked through a generic cast, so the checked exception from
     * getBytes escapes without a throws clause; the RuntimeException return type lets callers
     * write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * SuppressLint silences the NewApi lint check for the WebResourceRequest calls here, which run
     * only after the API 21 guard in the request-based callback.
     */
    @SuppressLint("NewApi")
    static final class RequestInterceptor {

        private static int key = 11;
        private static int nextState = 0;
        private static int state = 1;

        static WebResourceResponse shouldIntercept(SSLPinningEncryptedSystemWebViewClient sSLPinningEncryptedSystemWebViewClient, WebResourceRequest webResourceRequest) {
            int i = 2 % 2;
            int i2 = state + 117;
            nextState = i2 % 128;
            if (i2 % 2 != 0) {
            }
            float minVolume = AudioTrack.getMinVolume();
            // A scheme match sends the request, with its method and headers, to
            // About.CertificateChecker; otherwise the full URL string is tested against the
            // client's assetPrefix.
            if (!webResourceRequest.getUrl().getScheme().equals(decrypt((123 + (ViewConfiguration.getScrollDefaultDelay() >> 16)), false, -TextUtils.indexOf("", '0', 0), "", 5 - (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1))))) {
                if (webResourceRequest.getUrl().toString().startsWith(sSLPinningEncryptedSystemWebViewClient.assetPrefix)) {
                    // Uses the same createResponse as the string callback, so both callbacks serve
                    // identical responses for asset URLs.
                    return sSLPinningEncryptedSystemWebViewClient.createResponse(webResourceRequest.getUrl().toString());
                }
                int i4 = nextState + 53;
                state = i4 % 128;
                if (i4 % 2 == 0) {
                    try {
                        ((Object) null).hashCode();
                        return null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                // Returning null signals the caller to fall back to the Cordova superclass.
                return null;
            }
            return About.CertificateChecker(webResourceRequest.getUrl(), webResourceRequest.getMethod(), webResourceRequest.getRequestHeaders(), sSLPinningEncryptedSystemWebViewClient.pinner, sSLPinningEncryptedSystemWebViewClient.listeners);
        }

        /**
         * Builds a string of i3 chars from the chars of str: each one is raised by i and lowered
         * by key, then the array is rotated left by i2 positions when i2 is positive, and reversed
         * when z is true.
         */
        private static String decrypt(int i, boolean z, int i2, String str, int i3) {
            char[] charArray = str != null ? str.toCharArray() : null;
            int i4 = i;
            boolean z2 = z;
            int i5 = i2;
            char[] cArr = charArray;
            int i6 = i3;
            // Synchronized because the loop index and the current char are kept in static fields
            // of isDebuggableInternal that are shared by all callers.
            synchronized (isDebuggableInternal.checkCertificate) {
                char[] cArr2 = new char[i6];
                isDebuggableInternal.CertificateChecker = 0;
                while (isDebuggableInternal.CertificateChecker < i6) {
                    isDebuggableInternal.values = cArr[isDebuggableInternal.CertificateChecker];
                    cArr2[isDebuggableInternal.CertificateChecker] = (char) (i4 + isDebuggableInternal.values);
                    // Example: with i at 123 and key at 11, each char ends up raised by 112.
                    cArr2[isDebuggableInternal.CertificateChecker] = (char) (cArr2[isDebuggableInternal.CertificateChecker] - key);
                    isDebuggableInternal.CertificateChecker++;
                }
                if (i5 > 0) {
                    isDebuggableInternal.valueOf = i5;
                    char[] cArr3 = new char[i6];
                    System.arraycopy(cArr2, 0, cArr3, 0, cArr3.length);
                    System.arraycopy(cArr3, 0, cArr2, cArr3.length - isDebuggableInternal.valueOf, isDebuggableInternal.valueOf);
                    System.arraycopy(cArr3, isDebuggableInternal.valueOf, cArr2, 0, cArr3.length - isDebuggableInternal.valueOf);
                }
                if (z2) {
                    char[] cArr4 = new char[i6];
                    isDebuggableInternal.CertificateChecker = 0;
                    while (isDebuggableInternal.CertificateChecker < cArr4.length) {
                        cArr4[isDebuggableInternal.CertificateChecker] = cArr2[(cArr4.length - isDebuggableInternal.CertificateChecker) - 1];
                        isDebuggableInternal.CertificateChecker++;
                    }
                    cArr2 = cArr4;
                }
                return new String(cArr2);
            }
        }
    }
}
