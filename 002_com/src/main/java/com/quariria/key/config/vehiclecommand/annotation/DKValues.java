/*
 * Runtime-visible annotation grouping the per-version DKValue entries of one command, which
 * SpecialCommand.getValue reads by reflection.
 */
package com.quariria.key.config.vehiclecommand.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DKValues {
    /**
     * 各版本的指令
     */
    DKValue[] values() default {@DKValue};

    /**
     * 指令描述
     */
    String description() default "";
}
