package com.quariria.security.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only marker annotation for AES related code
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface AES {}
