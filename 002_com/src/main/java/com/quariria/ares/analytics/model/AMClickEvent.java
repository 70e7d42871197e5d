/*
 * Event model whose constructor presets the inherited type code to "2".
 */
package com.quariria.ares.analytics.model;

public class AMClickEvent extends AnalyticsModel {

  public AMClickEvent() {
    type = "2";
  }
}
