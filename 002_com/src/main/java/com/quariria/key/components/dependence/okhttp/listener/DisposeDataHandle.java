/*
 * Pairs a result listener with an optional target class; the class stays null when the
 * one-argument constructor is used.
 */
package com.quariria.key.components.dependence.okhttp.listener;

public class DisposeDataHandle<T> {
    public DisposeDataListener mListener = null;
    public Class<T> mClass = null;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }

    public DisposeDataHandle(DisposeDataListener listener, Class<T> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
