/*
 * Flat, serializable record of one analytics event with public fields that callers write directly;
 * each event subclass presets only type in its constructor.
 */
package com.quariria.ares.analytics.model;

import com.quariria.ares.core.AresBaseModel;

public class AnalyticsModel extends AresBaseModel {

  public String type;
  public String city;
  public String pvext;
  public String vin;
  public String telephone;
  /**
   * The only non-string field; it defaults to 0 until assigned.
   */
  public long event_time;
  public String page_param;
  public String user_id;
  public String latitude;
  public String page_id;
  public String longitude;
  public String event_param;
  public String key_id;

  public String event_id;
  public String vck_version;
  public String msg_id;
  public String net_type;
}
