/*
 * Receives the outcome of the environment check chain; onFail gets the numeric risk type.
 */
package com.quariria.key.security;

/**
 * @ProjectName com.quariria.key.security.env
 */
public interface CheckListener {
    void onPass();

    void onFail(int type);
}
