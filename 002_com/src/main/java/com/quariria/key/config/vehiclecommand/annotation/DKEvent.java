/*
 * Runtime-visible annotation holding one optional event id string, empty unless set.
 */
package com.quariria.key.config.vehiclecommand.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DKEvent {
    String eventId() default "";
}
