/*
 * A source-retained IntDef that limits authorization-type ints to 0 for full and 1 for lite on
 * annotated parameters and returns.
 */
package com.quariria.key.business.lite.auth;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 授权类型
 */
@IntDef({VehicleAuthType.FILL_AUTH_TYPE, VehicleAuthType.LITE_AUTH_TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface VehicleAuthType {

    int FILL_AUTH_TYPE = 0;
    int LITE_AUTH_TYPE = 1;

}
