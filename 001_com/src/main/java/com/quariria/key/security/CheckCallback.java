/*
 * Receives an environment check's outcome; failures carry the risk code.
 */
package com.quariria.key.security;

public interface CheckCallback {
    /**
     * 检測通過
     */
    void onCheckPassed();

    /**
     * 检测不通过
     */
    void onCheckFailed(int code);
}
