/*
 * Empty base class. AesKeyManager extends it without adding members.
 */
package com.quariria.key.business.digitalkey;

public class KeyManagerBase {
}
