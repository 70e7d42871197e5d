/*
 * Runtime annotation that carries one byte and one int parameter, both 0 by default.
 */
package com.quariria.key.business.sender.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolParam {

    byte byteValue() default 0;

    int intValue() default 0;
}
