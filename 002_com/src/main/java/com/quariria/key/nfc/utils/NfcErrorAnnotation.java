/*
 * Annotation kept at runtime so it can be read by reflection, pairing a description with one code
 * per vendor field (hw, oppo, vivo, xm). A vendor code that is not given reads as
 * Integer.MAX_VALUE.
 */
package com.quariria.key.nfc.utils;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.RUNTIME)
public @interface NfcErrorAnnotation {
    String des() default "";

    int hwCode() default Integer.MAX_VALUE;

    int oppoCode() default Integer.MAX_VALUE;

    int vivoCode() default Integer.MAX_VALUE;

    int xmCode() default Integer.MAX_VALUE;
}
