/*
 * Holds two constant request path strings, each ending in a business operation segment.
 */
package com.quariria.key.config.constants;

public class TSPConstants {

    public static final String X9E_PLATFORM_PATH = "/v3/quariria/business_operation";

    public static final String QUARIRIA_PLATFORM_PATH = "/sdk/apis/v3/business/operation";
}
