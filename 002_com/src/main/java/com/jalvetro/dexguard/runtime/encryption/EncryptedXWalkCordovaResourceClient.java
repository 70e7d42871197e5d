package com.jalvetro.dexguard.runtime.encryption;

import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.jalvetro.dexguard.runtime.checkCertificateInternal;

import java.io.IOException;
import java.io.InputStream;

import org.crosswalk.engine.XWalkCordovaResourceClient;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.XWalkView;

/**
 * This class intercepts calls for resources whose URL starts with a given prefix.
 * This is the Cordova/XWalk version of EncryptedWebViewClient.
 */
public class EncryptedXWalkCordovaResourceClient extends XWalkCordovaResourceClient {

    private AssetManager assetManager;
    private String assetPrefix;
    private AssetInputStreamFactory inputStreamFactory;

    public EncryptedXWalkCordovaResourceClient(XWalkWebViewEngine engine, AssetManager assetManager, String assetPrefix) {
        this(engine, assetManager, assetPrefix, new DefaultAssetInputStreamFactory());
    }

    /**
     * Creates an EncryptedXWalkCordovaResourceClient for the given engine.
     *
     * @param engine the XWalkWebViewEngine to call to for pass-through requests.
     * @param assetManager the AssetManager with which the resources can be opened.
     * @param assetPrefix the URL prefix for the requests that are intercepted.
     * @param inputStreamFactory the input stream factory that takes care of opening the actual
     *     resource (and decrypting it, if necessary).
     */
    public EncryptedXWalkCordovaResourceClient(XWalkWebViewEngine engine,
                                               AssetManager assetManager,
                                               String assetPrefix,
                                               AssetInputStreamFactory inputStreamFactory) {
        super(engine);

        this.assetManager       = assetManager;
        this.assetPrefix        = assetPrefix;
        this.inputStreamFactory = inputStreamFactory;
    }


    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {

        // Are we intercepting the request?
        if (url.startsWith(assetPrefix)) {
            try {
                // Recover the file name.
                String fileName = url.substring(assetPrefix.length());

                // Recover the MIME type.
                MimeTypeMap typeMap = MimeTypeMap.getSingleton();
                String mimeType = fileName.lastIndexOf('.') >= 0 ?
                        typeMap.getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1)) : null;
                InputStream inputStream = inputStreamFactory.createInputStream(assetManager, fileName);

                // Create a response with the requested data.
                return new WebResourceResponse(mimeType, decrypt(5 + TextUtils.indexOf("", "", 0, 0), (char) (1 + ImageFormat.getBitsPerPixel(0)), -1 - (byte) KeyEvent.getModifierMetaStateMask()), inputStream);
            } catch (IOException e) {
                return null;
            }
        }

        // Still here? Then chain to the superclass implementation.
        return super.shouldInterceptLoadRequest(view, url);
    }

    private static int checkState = 0;
    private static int state = 1;

    private static char[] encodedChars = new char[0];
    private static long key = 1911849052441781647L;

    private static String decrypt(int size, char keyChar, int offset) {
        synchronized (checkCertificateInternal.About) {
            char[] cs2 = new char[size];

            for (checkCertificateInternal.values = 0; checkCertificateInternal.values < size; checkCertificateInternal.values++) {
                cs2[checkCertificateInternal.values] = (char) (encodedChars[offset + checkCertificateInternal.values] ^ checkCertificateInternal.values * key ^ keyChar);
            }

            return new String(cs2);
        }
    }


    /**
     * This {@link AssetInputStreamFactory} opens any resource from the AssetManager as an input stream.
     */
    static final class DefaultAssetInputStreamFactory implements AssetInputStreamFactory
    {
        private static int checkState = 0;
        private static int state = 1;
        // Implementation for AssetInputStreamFactory.
        @Override
        public final InputStream createInputStream(AssetManager assetManager,
                                             String fileName)
                throws IOException
        {
            return assetManager.open(fileName);
        }
    }
}
