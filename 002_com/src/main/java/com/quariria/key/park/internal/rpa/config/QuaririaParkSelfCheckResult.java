/*
 * Source-only annotation defining the parking self-check result codes: 0 for passed and 1 for
 * failed.
 */
package com.quariria.key.park.internal.rpa.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface QuaririaParkSelfCheckResult {
    /**
     * 泊车设备自检通过
     */
    int PASSED = 0;
    /**
     * 泊车设备自检失败
     */
    int FAILED = 1;
}
