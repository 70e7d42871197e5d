package com.quariria.ares.analytics.model;

/**
 * Record stored when an EncryptCallBack is set: the message id in clear beside the event JSON the
 * callback encrypted.
 */
public class EncryptedModel {

  /**
   * msg_id stays in clear next to data, which holds the encrypted event JSON.
   */
  public String msg_id;
  public String data;

  public EncryptedModel(String msg_id, String data) {
    this.msg_id = msg_id;
    this.data = data;
  }
}
