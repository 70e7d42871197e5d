/*
 * Holds integer result codes and two enums for the security layer. The common codes (0 to 8 and
 * 9800 to 9804) and the TA codes (0 to 18) are separate schemes that reuse the same values. A code
 * is meaningful only when its source is known: 2 is ERROR_FAILED in one scheme and
 * QuaririaTAErrorCode_Parameter_Wrong in the other. Only 0 means success in both.
 */
package com.quariria.security;

public class Constants {

    /**
     * Common error code.
     */
    public static final int ERROR_OK = 0;
    public static final int ERROR_PARAMETER_WRONG = 1;
    public static final int ERROR_FAILED = 2;
    public static final int ERROR_CERTIFICATE_NOT_EXIST = 3;
    public static final int ERROR_CSR_WRONG_PARAMETER = 4;
    public static final int ERROR_AUTH_NOT_READY = 5;
    public static final int ERROR_INVALID_COMMON_NAME = 6;
    public static final int ERROR_NON_REAL_DEVICE = 7;
    public static final int ERROR_DEVICE_UNLOCKED = 8;

    public static final int ERROR_UNKNOWN = 9800;
    public static final int ERROR_PARAMETER_LENGTH = 9801;
    public static final int ERROR_NO_DATA = 9802;
    public static final int ERROR_BUFFER_TOO_SMALL = 9803;
    public static final int ERROR_CERT_VERIFY = 9804;


    /**
     * TA error code.
     */
    public static final int QuaririaTAErrorCode_OK = 0;
    public static final int QuaririaTAErrorCode_Failure = 1;
    public static final int QuaririaTAErrorCode_Parameter_Wrong = 2;
    public static final int QuaririaTAErrorCode_Cert_Verify_Fail = 3;
    public static final int QuaririaTAErrorCode_Cert_PEM_Wrong = 4;
    public static final int QuaririaTAErrorCode_SQLLITE_Wrong = 5;
    public static final int QuaririaTAErrorCode_KeyStore_Wrong = 6;
    public static final int QuaririaTAErrorCode_Decrypt_Wrong = 7;
    public static final int QuaririaTAErrorCode_Encrypt_Wrong = 8;
    public static final int QuaririaTAErrorCode_Decompose_Packet_Wrong = 9;
    public static final int QuaririaTAErrorCode_Store_Ephemeral_Pubkey_Wrong = 10;
    public static final int QuaririaTAErrorCode_Signature_Verify_Wrong = 11;
    public static final int QuaririaTAErrorCode_Set_Local_Env_Wrong = 12;
    public static final int QuaririaTAErrorCode_Gen_Local_KeyPair_Wrong = 13;
    public static final int QuaririaTAErrorCode_Gen_Local_Signature_Wrong = 14;
    public static final int QuaririaTAErrorCode_Compose_Packet_Wrong = 15;
    public static final int QuaririaTAErrorCode_Get_KeyStore_PubKey_Wrong = 16;
    public static final int QuaririaTAErrorCode_Create_CSR_Wrong = 17;
    public static final int QuaririaTAErrorCode_Get_Cert_Info_Wrong = 18;

    /**
     * Quariria Certificate Type
     **/
    public enum QuaririaCertificateType {
        /**
         * Each type value equals its declaration position, so getType() matches ordinal().
         * Reordering the constants would break that match.
         */
        Unknow(0x0), Root(0x1), VehicleOEM(0x2), DeviceOEM(0x3), Vehicle(0x4), SeRoot(0x5),
        Device(0x6);
        private int type;

        private QuaririaCertificateType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * AES key mode
     **/
    public static enum AESMode {
        /**
         * The mode is the key length in bits: 128 means a 16-byte key and 256 a 32-byte key.
         */
        AES_MODE_128(128), AES_MODE_256(256);
        private int mode;

        private AESMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return this.mode;
        }
    }

}
