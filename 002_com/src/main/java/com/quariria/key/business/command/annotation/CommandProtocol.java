/*
 * Runtime-retained, inheritable annotation describing a command: its GATT protocol entries (one
 * default entry if unset), a description, and the class of its response.
 */
package com.quariria.key.business.command.annotation;

import com.quariria.key.ble.bean.IBaseProtocol;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 命令协议注解类
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface CommandProtocol {
    GattProtocol[] gattProtocolArray() default {@GattProtocol};

    String description() default "";

    Class<? extends IBaseProtocol> responseClass() default IBaseProtocol.class;
}
