/*
 * A field annotation, kept at runtime for reflection, carrying optional column-name and
 * default-value strings.
 */
package com.quariria.key.components.dependence.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String columnName() default "";
    String defaultValue() default "";
}
