package com.quariria.key.compat.stone.callback;

/**
 * Subtype of EventCallback that declares no methods of its own.
 */
public interface ExtendedEventCallback extends EventCallback {
}
