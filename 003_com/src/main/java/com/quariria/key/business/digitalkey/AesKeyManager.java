package com.quariria.key.business.digitalkey;

/**
 * Key manager for the non-certificate path; it is only passed to ReDownloadKeyListener.
 */
final class AesKeyManager extends KeyManagerBase {
}
