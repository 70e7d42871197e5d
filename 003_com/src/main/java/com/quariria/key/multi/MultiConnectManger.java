/*
 * Holds one shared instance, created lazily through a nested holder class, of a BleConnectionMap
 * whose generate() override returns a new MultiConnect on every call.
 */
package com.quariria.key.multi;

import com.quariria.key.cache.BleConnectionMap;

public class MultiConnectManger extends BleConnectionMap<MultiConnect> {

  private static class Holder {

    private static MultiConnectManger holder = new MultiConnectManger();
  }

  public static MultiConnectManger getInstance() {
    return Holder.holder;
  }

  @Override
  protected MultiConnect generate() {
    return new MultiConnect();
  }

}
