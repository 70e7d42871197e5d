/*
 * Event model whose constructor presets the inherited type code to "4".
 */
package com.quariria.ares.analytics.model;

public class AMExecuteEvent extends AnalyticsModel {

  public AMExecuteEvent() {
    type = "4";
  }
}
