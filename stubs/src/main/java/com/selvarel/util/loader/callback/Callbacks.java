// Stand-in for the obfuscator runtime's callback holder com.selvarel.util.loader.callback.Callbacks:
// the callback through which the hidden root check reports (equal values mean "clean").
package com.selvarel.util.loader.callback;

public final class Callbacks {

    private Callbacks() {
    }

    public interface PairCallback {
        void accept(int okValue, int returnValue);
    }
}
