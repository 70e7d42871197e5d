/*
 * Extends java.lang.Iterable with the same iterator contract, so implementers still work in
 * for-each loops.
 */
package com.quariria.key.util;

import java.util.Iterator;

public interface Iterable<T> extends java.lang.Iterable<T> {

    @Override
    Iterator<T> iterator();
}
