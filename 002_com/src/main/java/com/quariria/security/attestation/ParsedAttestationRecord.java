package com.quariria.security.attestation;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Android密钥证明证书中的KeyDescription扩展(1.3.6.1.4.1.11129.2.1.17).
 * KeyDescription ::= SEQUENCE { attestationVersion, attestationSecurityLevel, keymasterVersion,
 * keymasterSecurityLevel, attestationChallenge, uniqueId, softwareEnforced, teeEnforced }
 */
public class ParsedAttestationRecord {

    public enum SecurityLevel {
        SOFTWARE,
        TRUSTED_ENVIRONMENT,
        STRONG_BOX
    }

    private static final String KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17";
    private static final int ATTESTATION_SECURITY_LEVEL_INDEX = 1;
    private static final int KEYMASTER_SECURITY_LEVEL_INDEX = 3;
    private static final int TEE_ENFORCED_INDEX = 7;

    public final SecurityLevel attestationSecurityLevel;
    public final SecurityLevel keymasterSecurityLevel;
    public final AuthorizationList teeEnforced;

    private ParsedAttestationRecord(ASN1Sequence keyDescription) {
        this.attestationSecurityLevel = toSecurityLevel(
                keyDescription.getObjectAt(ATTESTATION_SECURITY_LEVEL_INDEX));
        this.keymasterSecurityLevel = toSecurityLevel(
                keyDescription.getObjectAt(KEYMASTER_SECURITY_LEVEL_INDEX));
        this.teeEnforced = AuthorizationList.create(
                ASN1Sequence.getInstance(keyDescription.getObjectAt(TEE_ENFORCED_INDEX)));
    }

    /**
     * @throws IOException 证书中没有KeyDescription扩展或内容无法解析
     */
    public static ParsedAttestationRecord createParsedAttestationRecord(X509Certificate cert) throws IOException {
        byte[] extension = cert.getExtensionValue(KEY_DESCRIPTION_OID);
        if (null == extension || extension.length == 0) {
            throw new IOException("Couldn't find the keystore attestation extension data.");
        }
        byte[] keyDescription = ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(extension)).getOctets();
        return new ParsedAttestationRecord(ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(keyDescription)));
    }

    private static SecurityLevel toSecurityLevel(Object level) {
        int value = ASN1Enumerated.getInstance(level).getValue().intValue();
        switch (value) {
            case 0:
                return SecurityLevel.SOFTWARE;
            case 1:
                return SecurityLevel.TRUSTED_ENVIRONMENT;
            case 2:
                return SecurityLevel.STRONG_BOX;
            default:
                throw new IllegalArgumentException("Invalid security level: " + value);
        }
    }
}
