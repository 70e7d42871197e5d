/*
 * Empty generic type used as the return type of SecurityEngine.getAttestation.
 */
package com.quariria.security;

public class Result<T> {
}
