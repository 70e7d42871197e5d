/*
 * Plain mutable holder for one key's alias, index, raw data, owner and name.
 */
package com.quariria.key.model.cert;

public final class KeyInfo {

  public String keyAlias;
  public int keyIndex;
  public byte[] keyData;
  public String keyOwner;
  public String keyName;

}
