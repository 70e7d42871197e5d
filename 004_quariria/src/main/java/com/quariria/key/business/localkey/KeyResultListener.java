/*
 * A base listener with three callbacks, each taking a boolean outcome and an exception, that do
 * nothing by default; callers override the ones they need.
 */
package com.quariria.key.business.localkey;

import com.quariria.key.exception.QuaririaException;

public class KeyResultListener {

    public void onUpdate(boolean result, QuaririaException exception) {
    }

    public void onResult(boolean result, QuaririaException exception) {
        /** result: true-证书更新成功；false-更新失败，exception为失败原因 */
    }

    public void onRetry(boolean result, QuaririaException exception) {
    }
}
