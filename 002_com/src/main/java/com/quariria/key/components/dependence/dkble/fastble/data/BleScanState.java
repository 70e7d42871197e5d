/*
 * Two scan states, each carrying an int code: -1 for idle and 1 for scanning.
 */
package com.quariria.key.components.dependence.dkble.fastble.data;

public enum BleScanState {

    /**
     * idle
     */
    STATE_IDLE(-1),

    STATE_SCANNING(1);

    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
