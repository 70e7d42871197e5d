/*
 * Single-method task whose execute produces a typed Response.
 */
package com.quariria.key.nfc.interanl.call;

public interface Call<T> {
    Response<T> execute();
}
