package com.quariria.key.nfc.interanl.dk.response;

import com.quariria.key.components.implementation.http.response.SimpleResponse;

/**
 * Result of one blocking DK server call: code 0 with the server response on success, or code
 * 20000 with a null body on failure or timeout.
 */
public class DkNfcResponse {

    private final int code;

    /**
     * May be null; check isSuccess before reading it.
     */
    private final SimpleResponse serverResult;

    public DkNfcResponse(int code, SimpleResponse serverResult) {
        this.code = code;
        this.serverResult = serverResult;
    }

    /**
     * Only code 0 counts as success; any other code is a failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public SimpleResponse getServerResult() {
        return serverResult;
    }
}
