/*
 * A runtime-retained field annotation holding an optional column name and an isAutoGenerate flag
 * that is false unless set.
 */
package com.quariria.key.components.dependence.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    String columnName() default "";
    boolean isAutoGenerate() default false;
}
