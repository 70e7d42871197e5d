// Stand-in for a helper of the DexGuard runtime's pinning WebView clients (com.jalvetro.dexguard.runtime.net):
// fetches a request over a connection pinned by an SSLPinner; on a rejected certificate it tells the
// listeners and answers with an empty response, so the WebView does not load the page by itself.
package com.jalvetro.dexguard.runtime.net;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

final class About {

    private About() {
    }

    static WebResourceResponse CertificateChecker(Uri uri, String method, Map<String, String> headers,
                                                  SSLPinner pinner, List<WrongSSLCertificateListener> listeners) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(uri.toString()).openConnection();
            connection.setSSLSocketFactory(pinner.getSocketFactory());
            if (method != null) {
                connection.setRequestMethod(method);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            String reason = connection.getResponseMessage();
            InputStream data = status >= 400 ? connection.getErrorStream() : connection.getInputStream();

            String mimeType = null;
            String encoding = connection.getContentEncoding();
            String contentType = connection.getContentType();
            if (contentType != null) {
                String[] parts = contentType.split(";");
                mimeType = parts[0].trim();
                for (int i = 1; i < parts.length; i++) {
                    String part = parts[i].trim();
                    if (part.toLowerCase().startsWith("charset=")) {
                        encoding = part.substring("charset=".length());
                    }
                }
            }
            Map<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && field.getValue() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            if (reason == null || reason.trim().isEmpty()) {
                reason = String.valueOf(status);
            }
            return new WebResourceResponse(mimeType, encoding, status, reason, responseHeaders, data);
        } catch (SSLException e) {
            for (WrongSSLCertificateListener listener : listeners) {
                listener.onWrongCertificate();
            }
            return blocked();
        } catch (IOException | GeneralSecurityException | ClassCastException e) {
            return blocked();
        }
    }

    private static WebResourceResponse blocked() {
        return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
    }
}
