package com.jalvetro.dexguard.runtime.detection;

import com.jalvetro.dexguard.runtime.DebugDetector;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * This class contains utility methods to convert bytes to a string,
 * replacing invalid character sequences with escaped bytes to handle decoding errors.
 */
public class Utf8EncodingUtils {
    
    
    /**
     * Converts the given bytes to a string, replacing invalid character sequences with escaped bytes.
     */
    public static String partiallyConvertToUtf8(byte[] message) {
        int i = 2 % 2;
        StringBuilder string = new StringBuilder();
        int index = 0;
        while (index < message.length) {
            int i2 = counter + 55;
            state = i2 % 128;
            boolean valid;
            if (i2 % 2 == 0) {
                valid = isValidSequence(message[index]);
                int length = ((Object[]) null).length;
            } else {
                valid = isValidSequence(message[index]);
            }
            if (!valid) {
                // Invalid character
                string.append(formatByte(message[index]));
                index++;
            } else {
                byte[] buffer = new byte[Math.min(sequenceLength(message[index]) + 1, message.length - index)];
                // Copy the bytes into the buffer.
                System.arraycopy(message, index, buffer, 0, buffer.length);
                try {
                    // Decode the buffer and append the characters.
                    string.append(Charset.forName(decodeString(true, null, new int[]{0, 5, 106, 5})).newDecoder()
                            .decode(ByteBuffer.wrap(buffer)));
                    // We're done with these bytes.
                    index += buffer.length;
                } catch (CharacterCodingException e) {
                    // The decoder can't handle one of the bytes in the buffer.
                    // In that case, we go byte per byte and escape each one until we hit a valid sequence start.
                    // Keep in mind that the buffer never exceeds 4 bytes as the sequenceLength
                    // method can only return values between -1 and 3.
                    string.append(formatByte(buffer[0]));
                    int j = 1;
                    l4: 
                    {
                        while (true) {
                            
                            switch (j < buffer.length ? 1 : 0) {
                                case 0:
                                    break l4;
                                default:
                                    int i4 = state + 65;
                                    counter = i4 % 128;
                                    switch (i4 % 2 != 0 ? 1 : 0) {
                                        case 1:
                                            boolean nextValid = isValidSequence(buffer[j]);
                                            ((Object) null).hashCode();
                                            if (nextValid) {
                                                break l4;
                                            }
                                            break;
                                        default:
                                            if (!isValidSequence(buffer[j])) {
                                                int i2223 = state + 33;
                                                counter = i2223 % 128;
                                                if (i2223 % 2 != 0) {
                                                }
                                                string.append(formatByte(buffer[j]));
                                                j++;
                                            } else {
                                                break l4;
                                            }
                                            continue;
                                    }
                                    int i6 = state + 33;
                                    counter = i6 % 128;
                                    int i22 = 2 % 2;
                                    string.append(formatByte(buffer[j]));
                                    j++;
                                    continue;
                            }
                        }
                    }
                    index += j;
                    int i5 = 2 % 2;
                }
            }
        }
        return string.toString();
    }

    /**
     * Returns the length of a character sequence (including the given byte) in a UTF-8 string.
     */
    private static int sequenceLength(byte b) {
        int i = 2 % 2;
        int i2 = counter + 121;
        state = i2 % 128;
        l1: 
        {
            switch (i2 % 2 == 0 ? 1 : 0) {
                case 0:
                    if (bitAt(b, 7) == 0) {
                        // Null or simple character (bit 7 equals 0: 0xxx xxxx)
                        break;
                    }
                    break l1;
                default:
                    switch (bitAt(b, 95) == 0 ? 46 : 21) {
                        case 46:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            int i2xx2 = state + 11;
            counter = i2xx2 % 128;
            if (i2xx2 % 2 != 0) {
                int i3 = ((Object[]) null).length;
            }
            return 0;
        }
        if (bitAt(b, 7) == 1
                && bitAt(b, 6) == 1 // Byte starts with 110x xxxx
                && bitAt(b, 5) == 0) {
            // Sequence of length 2
            int i2xx7 = counter + 61;
            state = i2xx7 % 128;
            if (i2xx7 % 2 == 0) {
            }
            return 1;
        }
        if (bitAt(b, 7) == 1 && bitAt(b, 6) == 1) {
            int i2xx6 = counter + 23;
            state = i2xx6 % 128;
            if ((i2xx6 % 2 == 0 ? bitAt(b, 2) == 0 : bitAt(b, 5) == 1) && bitAt(b, 4) == 0) {
                // Sequence of length 3
                return 2;
            }
        }
        if (bitAt(b, 7) == 1) {
            // First bit is equal to 1
            int i2xx4 = state + 71;
            counter = i2xx4 % 128;
            if (i2xx4 % 2 != 0) {
            }
            if (bitAt(b, 6) == 1) {
                // Second bit is equal to 1
                l4: 
                {
                    switch (bitAt(b, 5) == 1 ? 1 : 0) {
                        case 0:
                            break;
                        default:
                            int i2xx2 = state + 43;
                            counter = i2xx2 % 128;
                            if (i2xx2 % 2 != 0) {
                            }
                            if (bitAt(b, 4) == 1) {
                                // Fourth bit is equal to 1
                                int i2xx3 = counter + 91;
                                state = i2xx3 % 128;
                                if (i2xx3 % 2 == 0) {
                                    switch (bitAt(b, 5) == 0 ? 1 : 0) {
                                        case 1:
                                            break;
                                        default:
                                            break l4;
                                    }
                                } else if (bitAt(b, 3) != 0) {
                                    break;
                                }
                                // Sequence of length 4
                                return 3;
                            }
                            break;
                    }
                }
            }
        }
        // Character can't be a sequence start
        return -1;
    }

    /**
     * Checks if a byte can start a UTF-8 character sequence.
     */
    private static boolean isValidSequence(byte b) {
        int i = 2 % 2;
        int i2 = state + 107;
        counter = i2 % 128;
        if (i2 % 2 != 0) {
            int i222 = sequenceLength(b);
            int i5 = 54 / 0;
            int i4 = -1;
            int i3 = 0;
            if (i222 != i4) {
                i3 = 1;
            }
            switch (i3) {
                case 0:
                    return false;
                default:
                    break;
            }
        } else if (sequenceLength(b) != -1) {
            // Can be a start
        } else {
            return false;
        }
        int is_valid_sequenceL2 = state + 105;
        counter = is_valid_sequenceL2 % 128;
        if (is_valid_sequenceL2 % 2 != 0) {
        }
        return true;
    }

    /**
     * Gets the bit at a specific index of the given byte.
     */
    private static int bitAt(byte b, int index) {
        int i = 2 % 2;
        int i2 = counter + 43;
        state = i2 % 128;
        if (i2 % 2 == 0) {
        }
        int bit = b >> index & 1;
        int i2xx2 = counter + 109;
        state = i2xx2 % 128;
        switch (i2xx2 % 2 == 0 ? 0 : 1) {
            case 1:
                return bit;
            default:
                int i3 = ((Object[]) null).length;
                return bit;
        }
    }

    /**
     * Formats a byte as an escaped byte.
     */
    private static String formatByte(byte b) {
        int i = 2 % 2;
        StringBuilder values = new StringBuilder();
        values.append(decodeString(false, "\0\0", new int[]{5, 2, 0, 2}));
        values.append(String.format(decodeString(false, "\0\0\u0001\u0001", new int[]{7, 4, 60, 2}), b));
        int i2 = state + 45;
        counter = i2 % 128;
        switch (i2 % 2 != 0 ? 30 : 12) {
            default:
                int i3 = 46 / 0;
                return values.toString();
            case 12:
                return values.toString();
        }
    }

    private static final char[] table = new char[]{'\u00a2', '\u0097', '\u00b0', '\u00be', '\u00bf', '.', 'j', '7', '\u0081', 'z', 'f'};
    private static int counter = 0;
    private static int state = 1;

    /**
     * Decodes an obfuscated string from the character table.
     */
    private static String decodeString(boolean unknownBool1, String unknownString, int[] unknownIntArray) {
        synchronized (DebugDetector.checkCertificate) {
            int sourcePos = unknownIntArray[0];
            int sourceLen = unknownIntArray[1];
            int delta = unknownIntArray[2];
            int swap = unknownIntArray[3];

            char[] realSource = Utf8EncodingUtils.table;
            char[] workData = new char[sourceLen];
            System.arraycopy(realSource, sourcePos, workData, 0, sourceLen);

            byte[] prependData = null == unknownString ? null : unknownString.getBytes(StandardCharsets.ISO_8859_1);

            if (null != prependData) {
                char[] newWorkData = new char[workData.length];
                char prev = 0;

                for (DebugDetector.CertificateChecker = 0; DebugDetector.CertificateChecker < sourceLen; ++DebugDetector.CertificateChecker) {
                    if (prependData[DebugDetector.CertificateChecker] == 1) {
                        newWorkData[DebugDetector.CertificateChecker] = (char)(workData[DebugDetector.CertificateChecker] * 2 + 1 - prev);
                    } else {
                        newWorkData[DebugDetector.CertificateChecker] = (char)(workData[DebugDetector.CertificateChecker] * 2 - prev);
                    }

                    prev = newWorkData[DebugDetector.CertificateChecker];
                }

                workData = newWorkData;
            }

            if(swap > 0) {
                char[] tmp = new char[sourceLen];
                System.arraycopy(workData, 0, tmp, 0, sourceLen);
                System.arraycopy(tmp, 0, workData, sourceLen - swap, swap);
                System.arraycopy(tmp, swap, workData, 0, sourceLen - swap);
            }

            if (unknownBool1) {
                char[] newWorkData = new char[sourceLen];

                // Reverse data.
                for (DebugDetector.CertificateChecker = 0; DebugDetector.CertificateChecker < sourceLen; ++DebugDetector.CertificateChecker) {
                    newWorkData[DebugDetector.CertificateChecker] = workData[sourceLen - DebugDetector.CertificateChecker - 1];
                }

                workData = newWorkData;
            }

            if (delta > 0) {
                // Fix char values.
                for (DebugDetector.CertificateChecker = 0; DebugDetector.CertificateChecker < sourceLen; ++DebugDetector.CertificateChecker) {
                    workData[DebugDetector.CertificateChecker] -= unknownIntArray[2];
                }
            }
        
            return new String(workData);
        }
    }
}
