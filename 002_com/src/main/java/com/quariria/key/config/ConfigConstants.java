package com.quariria.key.config;

/**
 * constants for class cached.
 */
public class ConfigConstants {
	/**
	 * Unit is Millisecond.
	 */
	public static final long TOKEN_VALIDITY = 30 * 24 * 60 * 60 * 1000L;

	public static final String DEFAULT_CONFIG_JSON = "sdkConfig.json";

}
