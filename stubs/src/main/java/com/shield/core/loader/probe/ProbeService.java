// Stand-in for the obfuscator runtime's callback holder com.shield.core.loader.probe.ProbeService:
// the callback through which the hidden root check reports (equal values mean "clean").
package com.shield.core.loader.probe;

public final class ProbeService {

    private ProbeService() {
    }

    public interface ProbeCallback {
        void onProbeResult(int okValue, int returnValue);
    }
}
