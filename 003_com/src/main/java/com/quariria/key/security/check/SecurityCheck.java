package com.quariria.key.security.check;

/**
 * Holds the listener type that the hidden runtime-check module takes (KeyBusiness passes it to that
 * module's O00000oO). The module runs the check chain that starts with DebuggerCheckTask, which
 * reports to a {@link com.quariria.key.security.CheckListener}.
 */
public final class SecurityCheck {

    public interface CheckListener extends com.quariria.key.security.CheckListener {
    }
}
