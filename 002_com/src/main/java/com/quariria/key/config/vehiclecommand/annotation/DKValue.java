/*
 * Runtime-visible annotation describing one version of a command: its code string, description and
 * timeout in seconds, with version 0 and a 5-second timeout when unset.
 */
package com.quariria.key.config.vehiclecommand.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DKValue {
    /**
     * 指令版本
     */
    int version() default 0;

    /**
     * 指令字节码
     */
    String value() default "";

    /**
     * 指令描述
     */
    String description() default "";

    /**
     * 指令超时时间（单位，秒）
     */
    int timeout() default 5;
}
