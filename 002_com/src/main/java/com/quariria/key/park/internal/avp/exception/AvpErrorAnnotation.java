/*
 * Runtime-retained annotation whose desc text is read from annotated fields by reflection.
 */
package com.quariria.key.park.internal.avp.exception;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AvpErrorAnnotation {

    String desc() default "";
}
