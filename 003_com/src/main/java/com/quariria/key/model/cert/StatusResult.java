/*
 * Plain pair of a status code and a message, both kept as strings.
 */
package com.quariria.key.model.cert;

public final class StatusResult {
  public String code;
  public String message;
}
