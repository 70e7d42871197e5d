package com.quariria.security.attestation;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * 密钥证明中的RootOfTrust：设备是否锁定及启动校验状态.
 * RootOfTrust ::= SEQUENCE { verifiedBootKey OCTET STRING, deviceLocked BOOLEAN,
 * verifiedBootState ENUMERATED, ... }
 */
public class RootOfTrust {

    public enum VerifiedBootState {
        VERIFIED,
        SELF_SIGNED,
        UNVERIFIED,
        FAILED
    }

    private static final int DEVICE_LOCKED_INDEX = 1;
    private static final int VERIFIED_BOOT_STATE_INDEX = 2;

    public final boolean deviceLocked;
    public final VerifiedBootState verifiedBootState;

    private RootOfTrust(ASN1Sequence rootOfTrust) {
        ASN1Encodable locked = rootOfTrust.getObjectAt(DEVICE_LOCKED_INDEX);
        this.deviceLocked = ASN1Boolean.getInstance(locked).isTrue();
        int state = ASN1Enumerated.getInstance(rootOfTrust.getObjectAt(VERIFIED_BOOT_STATE_INDEX))
                .getValue().intValue();
        this.verifiedBootState = toState(state);
    }

    static RootOfTrust create(ASN1Sequence rootOfTrust) {
        return null == rootOfTrust ? null : new RootOfTrust(rootOfTrust);
    }

    private static VerifiedBootState toState(int state) {
        switch (state) {
            case 0:
                return VerifiedBootState.VERIFIED;
            case 1:
                return VerifiedBootState.SELF_SIGNED;
            case 2:
                return VerifiedBootState.UNVERIFIED;
            case 3:
                return VerifiedBootState.FAILED;
            default:
                throw new IllegalArgumentException("Invalid verified boot state: " + state);
        }
    }
}
