/*
 * Groups integer event codes; EventType's three constants mark encrypting, decrypting and ECC
 * signing of data, as their comments say.
 */
package com.quariria.security.internal;

public class QuaririaEvent {

    public static class EventType {
        /**
         * 加密数据
         */
        public static final int QUARIRIA_ENCRYPT = 1001;

        /**
         * 解密数据
         */
        public static final int QUARIRIA_DECRYPT = 1002;

        /**
         * 签名数据
         */
        public static final int QUARIRIA_ECCSIGN = 1003;
    }

}
