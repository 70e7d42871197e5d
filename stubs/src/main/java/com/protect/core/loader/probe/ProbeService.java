// Stand-in for the obfuscator runtime's callback holder com.protect.core.loader.probe.ProbeService:
// the callback through which the hidden root check reports (equal values mean "clean").
package com.protect.core.loader.probe;

public final class ProbeService {

    private ProbeService() {
    }

    public interface ProbeCallback {
        void onResult(int okValue, int returnValue);
    }
}
