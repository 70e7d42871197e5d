/*
 * Kept at runtime so it can be read by reflection. An unset code reads as -1 and an unset
 * description reads as empty.
 */
package com.quariria.key.config.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : SDK异常码注解
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface DKErrorCodeAnnotation {
    int value() default -1;
    String description() default "";
}
