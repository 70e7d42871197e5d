/*
 * Immutable holder for a debugger check result: an OK code, a return value and a tracer string.
 * All three are fixed at construction and returned unchanged.
 */
package com.jalvetro.dexguard.runtime.report;

public class DebugDetectorReport {
    private final int ok;
    private final int returnValue;
    private final String currentTracer;

    public DebugDetectorReport(int OK, int returnValue, String currentTracer) {
        ok = OK;
        this.returnValue = returnValue;
        this.currentTracer = currentTracer;
    }

    public int getOK() {
        return ok;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public String getCurrentTracer() {
        return currentTracer;
    }
}
