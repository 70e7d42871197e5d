/*
 * Runtime-visible, inherited annotation naming a protocol class and its ordered parameters, so
 * subclasses of an annotated class see the same declaration.
 */
package com.quariria.key.business.customdata.annotation;

import com.quariria.key.ble.bean.IBaseProtocol;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolMessage {
    /**
     * 具体协议的class
     */
    Class<? extends IBaseProtocol> protocol() default IBaseProtocol.class;

    /**
     * Defaults to one ProtocolParam with all default values, so the array is never empty unless
     * set so.
     */
    ProtocolParam[] value() default @ProtocolParam();

}
