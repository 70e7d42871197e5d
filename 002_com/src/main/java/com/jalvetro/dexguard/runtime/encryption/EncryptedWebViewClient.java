/*
 * Serves WebView requests whose URL begins with a configured prefix from the app's assets, opened
 * through a pluggable stream factory, and forwards the other callbacks to a wrapped WebViewClient.
 * Both shouldInterceptRequest overloads test the prefix and send matching URLs to loadAsset.
 * loadAsset strips the prefix to get the asset name, derives a MIME type from its extension, and
 * builds a response around the factory's stream. The request-object overload goes through the
 * nested RequestHelper only on API 21 and up, and the login callback goes through LoginHelper only
 * on API 12 and up. The delegate, asset manager, prefix and factory are set once in the
 * constructor and shared by every call.
 */
package com.jalvetro.dexguard.runtime.encryption;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvetro.dexguard.runtime.CertificateChecker;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class intercepts calls for resources whose URL starts with a given prefix
 * and opens them through an asset input stream factory, which takes care of the
 * decrypting.  Apart from intercepting calls, this class merely delegates to a
 * given WebViewClient.
 */

public class EncryptedWebViewClient extends WebViewClient {

    /**
     * Receives every request that is not intercepted and most other callbacks; it is dereferenced
     * without a null check, so it must be non-null.
     */
    private WebViewClient delegate;

    private AssetManager assetManager;
    private String assetPrefix;
    /**
     * Opens an asset by name; an IOException from it makes loadAsset return null, so the WebView
     * loads the URL itself.
     */
    private AssetInputStreamFactory inputStreamFactory;

    /**
     * Creates an EncryptedWebViewClient that delegates all calls to the given
     * WebViewClient.
     *
     * @param delegate         the delegate WebViewClient.
     * @param assetManager     the AssetManager with which the resources can be
     *                         opened.
     * @param assetPrefix      the URL prefix for the requests that are
     *                         intercepted.
     * @param inputStreamFactory the input stream factory that takes care of opening
     *                           the actual resource (and decrypting it,
     *                           if necessary).
     */
    public EncryptedWebViewClient(WebViewClient delegate,
                                  AssetManager assetManager,
                                  String assetPrefix,
                                  AssetInputStreamFactory inputStreamFactory) {
        this.delegate = delegate;

        this.assetManager = assetManager;
        this.assetPrefix = assetPrefix;
        this.inputStreamFactory = inputStreamFactory;
    }

    // Implementations of the WebViewClient methods

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        // WebResourceRequest exists only from API 21, so older versions get null here without
        // consulting the delegate.
        return Build.VERSION.SDK_INT >= 21 ?
                RequestHelper.interceptRequest(this, view, request, assetPrefix, delegate) :
                null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String url) {
        // Applies the same prefix routing as RequestHelper to the URL-string callback; a URL
        // without the prefix goes to the delegate unchanged.
        return url.startsWith(assetPrefix)                  ?
               this.loadAsset(url)                          :
               this.delegate.shouldInterceptRequest(view, url);
    }

    /**
     * This and the overrides below forward their arguments unchanged, so the delegate's return
     * values decide URL overriding and key handling.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.delegate.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        this.delegate.onLoadResource(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        this.delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        this.delegate.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        this.delegate.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        this.delegate.onReceivedSslError(view, handler, error);

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        this.delegate.onReceivedHttpAuthRequest(view, handler, host, realm);

    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return this.delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        this.delegate.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        this.delegate.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        // Below API 12 the login callback is dropped rather than forwarded to the delegate.
        if (Build.VERSION.SDK_INT >= 12) {
            LoginHelper.onReceivedLoginRequest(this.delegate, view, realm, account, args);
        }
    }

    @Override
    public String toString() {
        // Returns the delegate's text, not this wrapper's.
        return this.delegate.toString();
    }


    // Private utility methods.

    private WebResourceResponse loadAsset(String url)
    {
        // Only IOException is caught and turned into null; any other exception from the factory or
        // MIME lookup propagates to the WebView.
        try {
            // Recover the file name.
            String fileName = url.substring(assetPrefix.length());

            // Recover the MIME type, if the file name has an extension.
            MimeTypeMap typeMap      = MimeTypeMap.getSingleton();
            // lastIndexOf takes the final extension, so "lib.min.js" gives "js". A name with no
            // dot gets a null MIME type. A dot in a directory, as in "v1.2/readme", yields
            // "2/readme", which the type map does not match, so the MIME type is null.
            int         dotIndex     = fileName.lastIndexOf('.');
            String      mimeType     = dotIndex < 0 ? null :
                                       typeMap.getMimeTypeFromExtension(fileName.substring(dotIndex + 1));
            // The stream is not read or closed here; it is handed to the WebResourceResponse,
            // which supplies the body.
            InputStream inputStream  = inputStreamFactory.createInputStream(assetManager, fileName);

            // Create a response with the requested data.
            return new WebResourceResponse(mimeType, decrypt("", 26947 + Drawable.resolveOpacity(0, 0)), inputStream);
        } catch(IOException e) {
            return null;
        }
    }

    private static int checkState = 0;
    private static int state = 1;

    private static long key = 7415323297074052489L;

    /**
     * Builds each output char by XORing the input char with the index times factor and with key,
     * truncated to char. A null src leaves cs null, and cs.length then throws.
     */
    private static String decrypt(String src, int factor) {
        char[] cs = src != null ? src.toCharArray() : null;

        // The loop index and factor are kept in shared static fields of CertificateChecker rather
        // than locals, so the lock stops concurrent calls from overwriting each other's counter
        // mid-loop.
        synchronized (CertificateChecker.valueOf) {
            CertificateChecker.checkCertificate = factor;

            char[] cs2 = new char[cs.length];

            for (CertificateChecker.CertificateChecker = 0; CertificateChecker.CertificateChecker < cs.length; CertificateChecker.CertificateChecker++) {
                cs2[CertificateChecker.CertificateChecker] = (char) (cs[CertificateChecker.CertificateChecker] ^ CertificateChecker.CertificateChecker * CertificateChecker.checkCertificate ^ key);
            }

            return new String(cs2);
        }
    }

    /**
     * Holds the only call to the API 21 getUrl; the lint suppression is safe to leave only while
     * the caller keeps its SDK_INT check.
     */
    @SuppressLint("NewApi")
    static final class RequestHelper {
        private static int checkState = 0;
        private static int state = 1;

        static WebResourceResponse interceptRequest(EncryptedWebViewClient encryptedWebViewClient, WebView view, WebResourceRequest request, String assetPrefix, WebViewClient delegate) {

            // getUrl returns a Uri; its string form is what the prefix test and loadAsset expect,
            // matching the String overload.
            String originalUrl = request.getUrl().toString();

            return originalUrl.startsWith(assetPrefix) ?
                    encryptedWebViewClient.loadAsset(originalUrl) :
                    delegate.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Reached only through the API 12 guard in onReceivedLoginRequest, and passes the call to the
     * given client unchanged.
     */
    @SuppressLint("NewApi")
    static final class LoginHelper {
        private static int checkState = 0;
        private static int state = 1;

        static void onReceivedLoginRequest(WebViewClient client, WebView view, String realm, String account, String args) {

            client.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
