/*
 * Contract for an indexed list of strings that is iterable through the package Iterable and can be
 * exported as arrays.
 */
package com.quariria.key.util;

public interface StringList extends Iterable<String> {
    boolean add(String value);

    String get(int index);

    int size();

    String[] toStringArray();

    String[] toStringArray(int size, int reverseSize);

}
