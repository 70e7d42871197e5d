/*
 * Runtime annotation that ties a type to an IBaseProtocol class and a list of byte or int
 * parameters. Subclasses of an annotated class inherit it.
 */
package com.quariria.key.business.sender.annotation;

import com.quariria.key.ble.bean.IBaseProtocol;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProtocolBinding {

    Class<? extends IBaseProtocol> protocolClass() default IBaseProtocol.class;

    /**
     * By default this holds one ProtocolParam whose byte and int values are both 0.
     */
    ProtocolParam[] params() default {@ProtocolParam};

}
