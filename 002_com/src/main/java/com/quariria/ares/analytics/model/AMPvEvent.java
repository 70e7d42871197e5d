/*
 * Event model whose constructor presets the inherited type code to "1".
 */
package com.quariria.ares.analytics.model;

public class AMPvEvent extends AnalyticsModel {

  public AMPvEvent() {
    type = "1";
  }
}
