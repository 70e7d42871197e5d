/*
 * Runtime-retained annotation pairing a protocol version with a one-byte message id and
 * description.
 */
package com.quariria.key.business.command.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GattProtocol {

    int version() default 0;

    byte messageId() default 0;

    String description() default "";
}
