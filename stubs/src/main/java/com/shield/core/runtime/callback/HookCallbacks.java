// Stand-in for the obfuscator runtime's callback holder com.shield.core.runtime.callback.HookCallbacks:
// the callback through which the hidden root check reports (equal values mean "clean").
package com.shield.core.runtime.callback;

public final class HookCallbacks {

    private HookCallbacks() {
    }

    public interface HookCallback {
        void onResult(int okValue, int returnValue);
    }
}
