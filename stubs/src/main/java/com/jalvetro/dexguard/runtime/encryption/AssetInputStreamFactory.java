// Stand-in for the DexGuard runtime's asset stream factory interface (com.jalvetro.dexguard.runtime.encryption),
// as EncryptedWebViewClient calls it: opens an asset, decrypting it if needed.
package com.jalvetro.dexguard.runtime.encryption;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public interface AssetInputStreamFactory {
    InputStream createInputStream(AssetManager assetManager, String fileName) throws IOException;
}
