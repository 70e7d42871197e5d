package com.quariria.security.attestation;

import com.quariria.security.asn.Optional;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * 密钥证明中的AuthorizationList：各项以显式标签区分，这里只取rootOfTrust [704].
 */
public class AuthorizationList {

    private static final int KM_TAG_ROOT_OF_TRUST = 704;

    public final Optional<RootOfTrust> rootOfTrust;

    private AuthorizationList(ASN1Sequence authorizationList) {
        ASN1Sequence rootOfTrustSequence = null;
        for (ASN1Encodable entry : authorizationList.toArray()) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(entry);
            if (tagged.getTagNo() == KM_TAG_ROOT_OF_TRUST) {
                rootOfTrustSequence = ASN1Sequence.getInstance(tagged.getBaseObject());
            }
        }
        this.rootOfTrust = Optional.ofNullable(RootOfTrust.create(rootOfTrustSequence));
    }

    static AuthorizationList create(ASN1Sequence authorizationList) {
        return new AuthorizationList(authorizationList);
    }
}
