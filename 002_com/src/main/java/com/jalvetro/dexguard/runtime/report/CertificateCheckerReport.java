/*
 * Immutable holder for a check result: an OK code and a return value, both fixed at construction.
 */
package com.jalvetro.dexguard.runtime.report;

public class CertificateCheckerReport {

    private final int ok;
    private final int returnValue;

    public CertificateCheckerReport(int OK, int returnValue) {
        ok = OK;
        this.returnValue = returnValue;
    }

    public int getOK() {
        return ok;
    }

    public int getReturnValue() {
        return returnValue;
    }
}
