/*
 * Routes the symmetric key flow to the SecurityEngine inherited from QuariRiaBaseTa. This covers
 * wrapping outgoing vehicle commands, the auth-then-session exchange, session verification and
 * unwrapping incoming commands. Each call uses the hex string of the key id. Engine success
 * becomes a TAResponse carrying the engine's data, and failure carries the engine's code. Because
 * seEngine is only created by isTAInstalled or installTAWhiteBox, one of those must run before any
 * method here.
 */
package com.quariria.key.standard.ta.quariria;

import com.quariria.key.standard.ta.TAResponse;

public class QuariRiaAESTa extends QuariRiaBaseTa {

    @Override
    public TAResponse packageVehicleCommand(byte[] keyId, byte[] data) {
        com.quariria.security.TAResponse response = seEngine.encryptData(getStrStoreId(keyId),
                data);
        if(response.isSuccess()){
            return TAResponse.initSuccess().setResData(response.data);
        }
        return TAResponse.initFailure(response.code);
    }

    @Override
    public TAResponse requestAuthData(byte[] keyId) {
        com.quariria.security.TAResponse response = seEngine.requestAuth(getStrStoreId(keyId));
        if(response.isSuccess()){
            return TAResponse.initSuccess().setResData(response.data);
        }
        return TAResponse.initFailure(response.code);
    }

    @Override
    public TAResponse requestSessionData(byte[] keyId, byte[] authResult) {
        com.quariria.security.TAResponse response = seEngine.requestSession(getStrStoreId(keyId),
                authResult);
        if(response.isSuccess()){
            return TAResponse.initSuccess().setResData(response.data);
        }
        return TAResponse.initFailure(response.code);
    }

    /**
     * verifySession returns an int rather than a response object. 0 means success, with no
     * payload, and any other value is passed on as the failure code.
     */
    @Override
    public TAResponse parseSessionResult(byte[] keyId, byte[] sessionResult) {
        int result = seEngine.verifySession(getStrStoreId(keyId),
                sessionResult);
        if(0 == result){
            return TAResponse.initSuccess();
        }
        return TAResponse.initFailure(result);
    }

    @Override
    public TAResponse parseVehicleCommand(byte[] keyId, byte[] data) {
        com.quariria.security.TAResponse response = seEngine.decryptData(getStrStoreId(keyId),
                data);
        if(response.isSuccess()){
            return TAResponse.initSuccess().setResData(response.data);
        }
        return TAResponse.initFailure(response.code);
    }
}
