// Stand-in for the phone's Android Keystore (the "AndroidKeyStore" JCA provider and the keystore
// service behind it), which Robolectric does not have. The TA (com.quariria.security.operator.keystore
// .TKeyStore, KeyStoreTA, TKeyStoreExtension) keeps its wrapping key pair, the imported vehicle keys
// and the certificates there. It is installed by the TA stand-in (SecurityEngineTa.nativeClassInit),
// as the platform installs the real one when an app's process starts.
//
// Keys are software keys kept in memory for the life of the process: KeyPairGenerator (RSA, EC) and
// KeyGenerator (AES) with a KeyGenParameterSpec, SecretKeyEntry with a KeyProtection, trusted
// certificates, and WrappedKeyEntry (Android's secure key import: RSA-OAEP transport key, AES-GCM
// over the key material with the key description as AAD, the format TKeyStoreExtension writes).
package com.quariria.stubs.ta;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.WrappedKeyEntry;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Imitates the Android Keystore provider with ordinary software keys. It offers a KeyStore service
 * plus RSA/EC key-pair and AES key generators, and all of them read and write one static alias
 * map, so every KeyStore instance and generator in the process sees the same entries. Unlike a
 * phone's keystore, the entries are lost when the process ends, and the key material is held in
 * plain JCA objects that any provider can use or export. A KeyGenParameterSpec contributes only
 * its alias, key size and curve; its purposes, paddings, digests and user-authentication rules are
 * never enforced.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** alias -> entry, shared by every KeyStore instance of the provider, as on a phone. */
    private static final Map<String, KeyStore.Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Android Keystore stand-in");
        putService(new Service(this, "KeyStore", NAME, KeyStoreImpl.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new KeyStoreImpl();
            }
        });
        for (final String algorithm : new String[]{"RSA", "EC"}) {
            putService(new Service(this, "KeyPairGenerator", algorithm, PairGenerator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) {
                    return new PairGenerator(algorithm);
                }
            });
        }
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesGenerator();
            }
        });
    }

    /** Installs the provider once per process; later calls do nothing. */
    public static synchronized void install() {
        if (null == Security.getProvider(NAME)) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    private static void put(String alias, KeyStore.Entry entry) {
        ENTRIES.put(alias, entry);
        CREATED.put(alias, new Date());
    }

    /** A self-signed certificate for a generated key pair, as the keystore gives each pair. */
    static Certificate selfSigned(KeyPair pair, String alias) throws Exception {
        boolean rsa = "RSA".equals(pair.getPublic().getAlgorithm());
        String sigName = rsa ? "SHA256withRSA" : "SHA256withECDSA";
        AlgorithmIdentifier sigAlg = rsa
                ? new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), DERNull.INSTANCE)
                : new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.2"));
        X500Name name = new X500Name("CN=" + alias);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(0L)));
        tbs.setEndDate(new Time(new Date(2461449600000L)));
        tbs.setSignature(sigAlg);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        ASN1Encodable tbsCertificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance(sigName);
        signature.initSign(pair.getPrivate());
        signature.update(tbsCertificate.toASN1Primitive().getEncoded());
        byte[] der = new DERSequence(new ASN1Encodable[]{
                tbsCertificate, sigAlg, new DERBitString(signature.sign())}).getEncoded();
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Android's secure key import: the key material of a WrappedKeyEntry, unwrapped. */
    static SecretKey unwrap(WrappedKeyEntry wrapped) throws Exception {
        KeyStore.Entry wrapping = ENTRIES.get(wrapped.getWrappingKeyAlias());
        if (!(wrapping instanceof KeyStore.PrivateKeyEntry)) {
            throw new KeyStoreException("no wrapping key " + wrapped.getWrappingKeyAlias());
        }
        ASN1Sequence root = ASN1Sequence.getInstance(wrapped.getWrappedKeyBytes());
        byte[] encryptedTransportKey = ASN1OctetString.getInstance(root.getObjectAt(1)).getOctets();
        byte[] iv = ASN1OctetString.getInstance(root.getObjectAt(2)).getOctets();
        ASN1Sequence description = ASN1Sequence.getInstance(root.getObjectAt(3));
        byte[] secureKey = ASN1OctetString.getInstance(root.getObjectAt(4)).getOctets();
        byte[] tag = ASN1OctetString.getInstance(root.getObjectAt(5)).getOctets();

        String transformation = null == wrapped.getTransformation() ? "RSA/ECB/OAEPPadding" : wrapped.getTransformation();
        Cipher rsa = Cipher.getInstance(transformation);
        if (null == wrapped.getAlgorithmParameterSpec()) {
            rsa.init(Cipher.DECRYPT_MODE, ((KeyStore.PrivateKeyEntry) wrapping).getPrivateKey());
        } else {
            rsa.init(Cipher.DECRYPT_MODE, ((KeyStore.PrivateKeyEntry) wrapping).getPrivateKey(),
                    wrapped.getAlgorithmParameterSpec());
        }
        byte[] transportKey = rsa.doFinal(encryptedTransportKey);

        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(transportKey, "AES"), new GCMParameterSpec(tag.length * 8, iv));
        gcm.updateAAD(description.getEncoded());
        byte[] sealed = new byte[secureKey.length + tag.length];
        System.arraycopy(secureKey, 0, sealed, 0, secureKey.length);
        System.arraycopy(tag, 0, sealed, secureKey.length, tag.length);
        byte[] material = gcm.doFinal(sealed);

        // The key description is SEQUENCE { keyFormat, authorizationList }; tag 2 is the algorithm.
        int algorithm = 32;
        ASN1Sequence authorizations = ASN1Sequence.getInstance(description.getObjectAt(1));
        for (ASN1Encodable item : authorizations) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(item);
            if (tagged.getTagNo() == 2) {
                algorithm = ASN1Integer.getInstance(tagged.getExplicitBaseObject()).intValueExact();
            }
        }
        // Secure key import on a phone is not limited to AES keys, but this stub rejects every
        // other algorithm.
        if (algorithm != 32) {
            throw new KeyStoreException("only AES keys can be imported, algorithm " + algorithm);
        }
        return new SecretKeySpec(material, "AES");
    }

    public static final class KeyStoreImpl extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry
                    ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate();
            }
            if (entry instanceof KeyStore.TrustedCertificateEntry) {
                return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
            }
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            return ENTRIES.get(alias);
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
                throws KeyStoreException {
            try {
                // The protection parameter is ignored, so a SecretKeyEntry is stored as given. A
                // phone requires a KeyProtection when importing a symmetric key and binds its
                // purposes to the key.
                if (entry instanceof WrappedKeyEntry) {
                    put(alias, new KeyStore.SecretKeyEntry(unwrap((WrappedKeyEntry) entry)));
                } else if (entry instanceof KeyStore.SecretKeyEntry || entry instanceof KeyStore.PrivateKeyEntry
                        || entry instanceof KeyStore.TrustedCertificateEntry) {
                    put(alias, entry);
                } else {
                    throw new KeyStoreException("unsupported entry " + entry);
                }
            } catch (KeyStoreException e) {
                throw e;
            } catch (Exception e) {
                throw new KeyStoreException(e);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (key instanceof SecretKey) {
                put(alias, new KeyStore.SecretKeyEntry((SecretKey) key));
            } else if (key instanceof PrivateKey) {
                put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
            } else {
                throw new KeyStoreException("unsupported key " + key);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys cannot be stored");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            put(alias, new KeyStore.TrustedCertificateEntry(cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry || entry instanceof KeyStore.SecretKeyEntry;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return ENTRIES.get(alias) instanceof KeyStore.TrustedCertificateEntry;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (String alias : ENTRIES.keySet()) {
                if (cert.equals(engineGetCertificate(alias))) {
                    return alias;
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android Keystore cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to load: the entries live in the keystore service.
        }
    }

    /** KeyPairGenerator for a KeyGenParameterSpec: the pair is stored under the spec's alias. */
    public static final class PairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        PairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("a KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new IllegalArgumentException("a KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                if ("EC".equals(algorithm)) {
                    // When the spec names no curve, a phone picks the EC curve from the spec's key
                    // size, so 384 gives P-384. This stub ignores the size and always falls back
                    // to P-256.
                    AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                    generator.initialize(null != curve ? curve : new ECGenParameterSpec("secp256r1"), RANDOM);
                } else {
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, RANDOM);
                }
                KeyPair pair = generator.generateKeyPair();
                put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(),
                        new Certificate[]{selfSigned(pair, spec.getKeystoreAlias())}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("key generation failed", e);
            }
        }
    }

    /** KeyGenerator for AES with a KeyGenParameterSpec: the key is stored under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalArgumentException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new IllegalArgumentException("a KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] material = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            RANDOM.nextBytes(material);
            SecretKey key = new SecretKeySpec(material, "AES");
            put(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(key));
            return key;
        }
    }
}
