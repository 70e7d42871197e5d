package com.quariria.key.crypto.check;

/**
 * Holds the callback type that the hidden runtime-check module takes (VehicleConnector passes it to
 * that module's O00000oO). The module runs the check chain that starts with DebuggerCheckTask, which
 * reports to a {@link com.quariria.key.security.CheckListener}.
 */
public final class SecurityCheckHelper {

    public interface Callback extends com.quariria.key.security.CheckListener {
    }
}
