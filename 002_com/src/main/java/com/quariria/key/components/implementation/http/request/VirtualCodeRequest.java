/*
 * Holds only vin and keyId, both set once by the constructor and exposed by no getter.
 */
package com.quariria.key.components.implementation.http.request;

/**
 * description: 获取X9E虚拟钥匙码，由Gson直接序列化后发往init feature中配置的地址
 */
public class VirtualCodeRequest {

    private String vin;
    private String keyId;

    public VirtualCodeRequest(String vin, String keyId) {
        this.vin = vin;
        this.keyId = keyId;
    }
}
