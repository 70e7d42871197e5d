/*
 * Event model whose constructor presets the inherited type code to "99".
 */
package com.quariria.ares.analytics.model;

public class AMGenericEvent extends AnalyticsModel {

  public AMGenericEvent() {
    type = "99";
  }
}
