/*
 * Runtime-visible annotation giving one parameter a flags byte and a transmission sequence number,
 * both defaulting to zero.
 */
package com.quariria.key.business.customdata.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolParam {
    byte flags() default 0;

    /**
     * 传输顺序
     */
    int sequence() default 0;
}
