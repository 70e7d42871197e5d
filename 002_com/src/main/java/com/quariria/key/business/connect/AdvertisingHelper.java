/*
 * Empty public class with no fields or methods.
 */
package com.quariria.key.business.connect;

public class AdvertisingHelper {
}
