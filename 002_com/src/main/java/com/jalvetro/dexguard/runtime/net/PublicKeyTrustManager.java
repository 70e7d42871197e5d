package com.jalvetro.dexguard.runtime.net;

import android.graphics.Color;
import android.view.ViewConfiguration;

import com.jalvetro.dexguard.runtime.DebugBlocker$OnAttackListener;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.LongBuffer;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An X509TrustManager that lets a delegate trust manager check the server
 * chain and then only accepts the chain if one of its certificates matches
 * one of the expected public keys. Each expected key is given as 32 bytes,
 * held as 4 longs.
 * <p/>
 * Client certificates are never trusted.
 */
public class PublicKeyTrustManager implements X509TrustManager
{
    // The delegate trust manager which performs the standard checks
    // on the server certificate chain.
    private final X509TrustManager delegate;


    // Each buffer contains a sequence of 4 longs which represents
    // one expected public key. The first long of long buffer i
    // contains the first 8 bytes of the public key. the second long
    // the next 8 bytes,...
    private final LongBuffer[] buffers;

    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param certs the public keys as hexadecimal strings.
     */
    public PublicKeyTrustManager(String[] certs)
    {
        // The cast picks the KeyStore overload, because a bare null would be ambiguous with the
        // X509TrustManager one.
        this(certs, (KeyStore)null);
    }


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param certs   the public keys as hexadecimal strings.
     * @param storeCA the key store used to create the delegate trust manager.
     */
    public PublicKeyTrustManager(String[] certs, KeyStore storeCA)
    {
        this(certs, values.checkCertificate(storeCA));
    }


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param certs    the public keys as hexadecimal strings.
     * @param delegate the trust policy to base our checks on.
     */
    public PublicKeyTrustManager(String[] certs, X509TrustManager delegate)
    {
        buffers = new LongBuffer[certs.length];
        this.delegate = delegate;

        for(int i = 0; i < buffers.length; i++)
        {
            String hex = certs[i].toLowerCase();

            // Only bits above 16 count, so any timeout below 65536 ms gives a pos of 1.
            int pos = 1 + (ViewConfiguration.getLongPressTimeout() >> 16);

            // The decoded text is used as a regular expression, and every match is removed before
            // parsing.
            hex = hex.replaceAll(decrypt(new int[] { -651506738, -1498341335 }, pos), "");

            // The stripped string needs at least 48 hex digits, or substring throws. Each part
            // keeps its low 64 bits, so "ffffffffffffffff" becomes -1. After the puts, the
            // position is 4.
            buffers[i] = LongBuffer.allocate(4)
                                   .put(new BigInteger(hex.substring(0, 16),  16).longValue())
                                   .put(new BigInteger(hex.substring(16, 32), 16).longValue())
                                   .put(new BigInteger(hex.substring(32, 48), 16).longValue())
                                   .put(new BigInteger(hex.substring(48),     16).longValue());
        }
    }


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param keyBytes the list of public key bytes, 4 longs per key.
     */
    public PublicKeyTrustManager(final long[] keyBytes)
    {
        // The cast picks the KeyStore overload over the X509TrustManager one.
        this(keyBytes, (KeyStore)null);
    }


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param keyBytes the list of public key bytes, 4 longs per key.
     * @param storeCA  the key store used to create the delegate trust manager.
     */
    public PublicKeyTrustManager(final long[] keyBytes, KeyStore storeCA)
    {
        this(keyBytes, values.checkCertificate(storeCA));
    }


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param keyBytes the list of public key bytes, 4 longs per key.
     * @param delegate the trust policy to base our checks on.
     */
    public PublicKeyTrustManager(long[] keyBytes, X509TrustManager delegate)
    {
        this.delegate = delegate;
        // Trailing longs beyond a multiple of 4 are ignored, so 10 longs give 2 keys.
        buffers = new LongBuffer[keyBytes.length / 4];
        for(int i = 0, j = 0; i < buffers.length; i++)
        {
            buffers[i] = LongBuffer.allocate(4)
                                   .put(keyBytes[j++])
                                   .put(keyBytes[j++])
                                   .put(keyBytes[j++])
                                   .put(keyBytes[j++]);
        }
    }


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param keyBytes the list of public key bytes. All 4 bytes per integer, 8 integers per key.
     */
    public PublicKeyTrustManager(int[] keyBytes)
    {
        // The cast picks the KeyStore overload over the X509TrustManager one.
        this(keyBytes, (KeyStore)null);
    }



    // Counters updated by the checks below.
    private static int   state     = 0;
    private static int   nextState = 1;
    // Key for decrypting the string literals of this class.
    private static int[] keyWords = { -1349220300, 647896514, 1093853766,  398822874, -484859145, -815176410,
                                       1181786811, 1008344671, 1908946124, 1169888695, 1007383734,  715902042,
                                       2092768316, -1907101615, 1932278130, -1473147320, 1208168230, -680942526 };


    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param keyBytes    the list of public key bytes. All 4 bytes per integer, 8 integers per key.
     * @param storeCA     the key store used to create the delegate trust manager.
     */
    public PublicKeyTrustManager(int[] keyBytes, KeyStore storeCA)
    {
        this(keyBytes, values.checkCertificate(storeCA));
    }



    /**
     * Create a PublicKeyTrustManager based on the given public keys.
     *
     * @param keyBytes the list of public key bytes. All 4 bytes per integer, 8 integers per key.
     * @param delegate the trust policy to base our checks on.
     */
    public PublicKeyTrustManager(int[] keyBytes, X509TrustManager delegate)
    {
        this.delegate = delegate;
        // Trailing ints beyond a multiple of 8 are ignored, so 17 ints give 2 keys.
        buffers       = new LongBuffer[keyBytes.length / 8];
        for(int i = 0, j = 0; i < buffers.length; i++)
        {
            // Operands are read left to right, so the first int is the high word. The mask stops
            // sign extension, so a high word of 1 and a low word of -1 give 0x00000001ffffffff.
            buffers[i] = LongBuffer.allocate(4)
                                   .put(((long)keyBytes[j++] << 32) | (keyBytes[j++] & 0xffffffffL))
                                   .put(((long)keyBytes[j++] << 32) | (keyBytes[j++] & 0xffffffffL))
                                   .put(((long)keyBytes[j++] << 32) | (keyBytes[j++] & 0xffffffffL))
                                   .put(((long)keyBytes[j++] << 32) | (keyBytes[j++] & 0xffffffffL));
        }
    }



    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        try
        {
            // With state at 0, next is 81, which is odd, so the default branch runs.
            int next = state + 81;
            nextState = next % 128;
            switch(next % 2 == 0 ? 0 : 1)
            {
                default:
                    // Color.rgb(0, 0, 0) is 0xff000000, which is -16777216, so the length is 34 of
                    // the 36 decoded chars.
                    return (X509Certificate[])Array.newInstance(Class.forName(decrypt(
                            new int[] { 1755222007,  628287251,    1287591305,  -841258318,   1156999621, -218148933,
                                         990512986,   2035415260,  -1441662067,  -98723381,   1531645202,  748701373,
                                        -937022166,  -1200074292, -2005928265,  1001063687, -1172872179, 1535930576 },
                                             16777250 + Color.rgb(0, 0, 0))), 0);
                case 0:
                    return (X509Certificate[])Array.newInstance(Class.forName(decrypt(
                            new int[] { 1755222007,  628287251,    1287591305,  -841258318,   1156999621, -218148933,
                                         990512986,   2035415260,  -1441662067,  -98723381,   1531645202,  748701373,
                                        -937022166,  -1200074292, -2005928265,  1001063687, -1172872179, 1535930576 },
                                             16777250 - Color.rgb(1, 0, 0))), 1);
            }
        }
        catch(Throwable undeclared)
        {
            // This method cannot declare checked exceptions such as those from Class.forName, so
            // they are rethrown unwrapped.
            throw rethrow(undeclared);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
    {
        // Color.green(0) is 0, so all 36 chars decoded from the 18 ints are used. This throws for
        // every chain and auth type.
        throw new CertificateException(decrypt(new int[] { -2072921048, -1680723353, 2102306662,  2021285095, -616152289,
                                                            354800404,   73731240,    12216428, -444369589,  1310042130,
                                                           1793962870,  94134161,    310815887, -1028310990,-1631556135,
                                                           -650302523, 940363385,  -1800476523 },
                                               0 + 36 + Color.green(0)));
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
    {
        // With state at 0, next is 123, which is odd, so case 1 runs and matching starts at index
        // 0. The default branch skips the first certificate.
        int next = state + 123;
        nextState = next % 128;

        final X509Certificate[] pinnedChain;
        int start;
        switch(next % 2 == 0 ? 0 : 1)
        {
            case 1:
                pinnedChain = values.valueOf(chain);
                // The delegate runs first and outside the try, so its CertificateException
                // propagates before any key is compared.
                delegate.checkServerTrusted(pinnedChain, authType);
                start = 0;
                break;
            default:
                pinnedChain = values.valueOf(chain);
                delegate.checkServerTrusted(pinnedChain, authType);
                start = 1;
                break;
        }

        try
        {
            // The first matching certificate accepts the chain. An empty chain, or one with no
            // match, ends in the throw below.
            for(int i = start, len = pinnedChain.length; i < len; i++)
            {
                nextState = (state + 9) % 128;
                if(values.About(pinnedChain[i], buffers))
                {
                    return;
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure while matching the keys rejects the chain.
        }

        // No certificate matched one of the expected keys.
        throw new CertificateException();
    }

    private static String decrypt(int[] encrypted, int length)
    {
        // The decoding state lives in static fields of DebugBlocker$OnAttackListener, so calls
        // must hold this shared lock or concurrent calls would corrupt each other's blocks.
        synchronized(DebugBlocker$OnAttackListener.valueOf)
        {
            char[] chars  = new char[4];
            char[] result = new char[encrypted.length * 2];
            // Work on a copy so whatever About(key) does to the array leaves keyWords unchanged
            // for later calls.
            int[]  key    = keyWords.clone();

            int first = 0;

            // Each step consumes two ints and writes four chars, so encrypted must have an even
            // length and the result holds encrypted.length * 2 chars.
            for(DebugBlocker$OnAttackListener.checkCertificate = first;
                DebugBlocker$OnAttackListener.checkCertificate < encrypted.length;
                DebugBlocker$OnAttackListener.checkCertificate += 2)
            {
                int index = DebugBlocker$OnAttackListener.checkCertificate;

                // Each int splits into its high 16 bits and then its low 16 bits, so 0x00410042
                // gives the chars 0x0041 and 0x0042.
                chars[first]     = (char)(encrypted[index] >> 16);
                chars[first + 1] = (char)encrypted[index];
                chars[first + 2] = (char)(encrypted[index + 1] >> 16);
                chars[first + 3] = (char)encrypted[index + 1];

                // Chars are unsigned 16-bit values, so this rejoins the original int exactly.
                DebugBlocker$OnAttackListener.About    = (chars[first] << 16)     + chars[first + 1];
                DebugBlocker$OnAttackListener.values_3 = (chars[first + 2] << 16) + chars[first + 3];

                DebugBlocker$OnAttackListener.About(key);

                for(int step = 0; step < 16; ++step)
                {
                    DebugBlocker$OnAttackListener.About ^= key[step];
                    DebugBlocker$OnAttackListener.values_3 =
                        DebugBlocker$OnAttackListener.checkCertificate(DebugBlocker$OnAttackListener.About) ^
                        DebugBlocker$OnAttackListener.values_3;

                    int swap = DebugBlocker$OnAttackListener.About;
                    DebugBlocker$OnAttackListener.About    = DebugBlocker$OnAttackListener.values_3;
                    DebugBlocker$OnAttackListener.values_3 = swap;
                }

                // swap the halves
                DebugBlocker$OnAttackListener.values_3 = DebugBlocker$OnAttackListener.values_3 ^ DebugBlocker$OnAttackListener.About;
                // With the lines around it, this undoes the swap made at the end of the sixteenth
                // round.
                DebugBlocker$OnAttackListener.About    = DebugBlocker$OnAttackListener.values_3 ^ DebugBlocker$OnAttackListener.About;
                DebugBlocker$OnAttackListener.values_3 = DebugBlocker$OnAttackListener.values_3 ^ DebugBlocker$OnAttackListener.About;

                // de-whiten
                DebugBlocker$OnAttackListener.values_3 ^= key[16];
                DebugBlocker$OnAttackListener.About    ^= key[17];

                int[] halves = { DebugBlocker$OnAttackListener.About, DebugBlocker$OnAttackListener.values_3 };


                // now use the results
                chars[0] = (char)(DebugBlocker$OnAttackListener.About    >>> 16); // each half yields two chars
                chars[1] = (char) DebugBlocker$OnAttackListener.About;
                chars[2] = (char)(DebugBlocker$OnAttackListener.values_3 >>> 16);
                chars[3] = (char) DebugBlocker$OnAttackListener.values_3;

                DebugBlocker$OnAttackListener.About(key);

                result[index * 2]     = chars[0];
                result[index * 2 + 1] = chars[1];
                result[index * 2 + 2] = chars[2];
                result[index * 2 + 3] = chars[3];
            }

            // The length must not exceed encrypted.length * 2, or the String constructor throws.
            // Shorter lengths drop trailing chars.
            return new String(result, 0, length);
        }
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked, so the throwable leaves with its own type. The return type lets
        // callers write "throw rethrow(...)", so the compiler sees the branch end.
        throw (T) thrown;
    }
}
