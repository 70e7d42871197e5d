/*
 * Sends package-targeted broadcasts for connection events (start, success, manual disconnect,
 * failure) and a heartbeat. Each public method follows the same steps: log, return early on a null
 * Context, build an Intent with a fixed action, find the target package, then send. The target
 * package comes from reflectively calling, on the Context, a method whose class and method names
 * are built by decodeString from the shared keyTable. Checked exceptions from reflection leave the
 * methods unchanged through rethrow.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

public class AliveServiceBroadcaster {
    /**
     * Read in two ways: decodeString uses entries as step deltas, and the broadcast methods read
     * entries 8 and 38 directly as seed arguments.
     */
    private static byte[] keyTable;

    /**
     * Assigned in the static block instead of at its declaration, so it is not a compile-time
     * constant and is read at class initialization.
     */
    public static final int statusCode;
    static {
        keyTable = new byte[] {6, -60, -36, 34, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52,
                7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        statusCode = 112;
    }

    /**
     * The cast to the inferred type parameter is erased, so any Throwable, checked or not, is
     * thrown as is; it never returns, and callers write "throw rethrow(t)" only to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    // Decodes an obfuscated string from keyTable.
    private static String decodeString(short offsetSeed, short lengthSeed, byte valueSeed) {
        byte[] table = keyTable;
        // Start index depends on offsetSeed; a seed that puts it outside the table makes the loop
        // throw ArrayIndexOutOfBoundsException.
        int index = 26 - offsetSeed * 22;
        int pos = 0;
        // The first output byte is 6 * valueSeed + 97; each later byte is chained from the one
        // before it.
        int value = valueSeed * 6;
        value += 97;
        int last;
        // Output length is 23 - 9 * lengthSeed, and last becomes the final index. A length of zero
        // fails at the first write, and a negative length throws NegativeArraySizeException.
        byte[] out = new byte[last = 23 - lengthSeed * 9];
        last--;
        int prev = 0;
        int delta = 0;
        int emit;
        // With a null table the loop starts in the step state, using prev = last and delta =
        // index; otherwise it writes the first byte at once.
        if (table == null) {
            prev = last;
            delta = index;
            emit = 0;
        } else {
            emit = 1;
        }
        // Alternates between two states. Emit writes value, stops after index last, then loads the
        // next delta from table[index]. Step advances index and sets value = prev + delta - 8,
        // which is cut to a byte when written.
        while (true) {
            if (emit != 0) {
                out[pos] = (byte) value;
                if (pos++ == last) {
                    // The (byte[], int hibyte) constructor makes each char (hibyte << 8) | (b &
                    // 0xff), so with hibyte 0 each byte becomes a char from 0 to 255.
                    return new String(out, 0);
                }
                prev = value;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            value = prev + delta - 8;
            emit = 1;
        }
    }

    /**
     * Package-private, unlike the other broadcasters; it logs the VIN through
     * DKString.captchaString and sends even when the VIN is null or empty.
     */
    static void broadcastStartConnect(Context context, String vin) {
        try {
            LogUtils.d(AliveServiceBroadcaster.class, "开始连接:" + DKString.captchaString(vin));
            if (context == null) {
                LogUtils.d(AliveServiceBroadcaster.class, "数据异常，Context is null");
                return;
            }
            Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_START_CONNECT");
            String targetPackage;
            try {
                // Every broadcast method uses the same seed expressions, so all of them resolve
                // the same class and method.
                byte classSeed = (byte) (keyTable[8] - 1);
                byte nameSeed = keyTable[38];
                Class<?> targetClass = Class.forName(decodeString(classSeed, nameSeed, nameSeed));
                byte methodSeed = keyTable[38];
                byte methodLengthSeed = (byte) (methodSeed + 1);
                // Null parameter types select a public no-argument method, and the Context is the
                // receiver of the invoke call. The returned String becomes the Intent's package.
                targetPackage = (String) targetClass.getMethod(decodeString(methodSeed, methodLengthSeed, methodLengthSeed),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // unwrap reflective invocation failures
                Throwable cause = e.getCause();
                // InvocationTargetException wraps the invoked method's own exception, so that
                // cause is thrown instead; a failure with no cause is thrown as it is.
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // setPackage limits delivery to receivers in that one package.
            intent.setPackage(targetPackage);
            intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", vin);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void broadcastConnectSuccess(Context context, String vin) {
        try {
            LogUtils.d(AliveServiceBroadcaster.class, "车辆连接成功，同步信息给保活服务...");
            if (context == null) {
                LogUtils.d(AliveServiceBroadcaster.class, "数据异常，Context is null");
                return;
            }
            Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_CONNECT_SUCCESS");
            String targetPackage;
            try {
                byte classSeed = (byte) (keyTable[8] - 1);
                byte nameSeed = keyTable[38];
                Class<?> targetClass = Class.forName(decodeString(classSeed, nameSeed, nameSeed));
                byte methodSeed = keyTable[38];
                byte methodLengthSeed = (byte) (methodSeed + 1);
                targetPackage = (String) targetClass.getMethod(decodeString(methodSeed, methodLengthSeed, methodLengthSeed),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // unwrap reflective invocation failures
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(targetPackage);
            intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", vin);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void broadcastManualDisconnect(Context context, String vin) {
        try {
            LogUtils.d(AliveServiceBroadcaster.class, "手动断开车辆连接，通知保活服务移除监听列表...");
            // Only this broadcaster also requires a non-empty VIN, so a manual disconnect is never
            // sent without one.
            if (context == null || TextUtils.isEmpty(vin)) {
                LogUtils.d(AliveServiceBroadcaster.class, "数据异常，不通知保活服务");
                return;
            }
            Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_DISCONNECT_MANUAL");
            intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", vin);
            String targetPackage;
            try {
                byte classSeed = (byte) (keyTable[8] - 1);
                byte nameSeed = keyTable[38];
                Class<?> targetClass = Class.forName(decodeString(classSeed, nameSeed, nameSeed));
                byte methodSeed = keyTable[38];
                byte methodLengthSeed = (byte) (methodSeed + 1);
                targetPackage = (String) targetClass.getMethod(decodeString(methodSeed, methodLengthSeed, methodLengthSeed),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // unwrap reflective invocation failures
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(targetPackage);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void broadcastConnectFailed(Context context, String vin) {
        try {
            LogUtils.d(AliveServiceBroadcaster.class, "连接未成功，更新到保活服务...");
            if (context == null) {
                LogUtils.d(AliveServiceBroadcaster.class, "数据异常，Context is null");
                return;
            }
            Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_CONNECT_FAILED");
            intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", vin);
            String targetPackage;
            try {
                byte classSeed = (byte) (keyTable[8] - 1);
                byte nameSeed = keyTable[38];
                Class<?> targetClass = Class.forName(decodeString(classSeed, nameSeed, nameSeed));
                byte methodSeed = keyTable[38];
                byte methodLengthSeed = (byte) (methodSeed + 1);
                targetPackage = (String) targetClass.getMethod(decodeString(methodSeed, methodLengthSeed, methodLengthSeed),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // unwrap reflective invocation failures
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(targetPackage);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Carries no VIN extra and logs only on the null-Context path, at error level.
     */
    public static void broadcastHeartbeat(Context context) {
        try {
            if (context == null) {
                LogUtils.e(AliveServiceBroadcaster.class, "数据异常，Context is null");
                return;
            }
            Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_SDK_HEARTBEAT");
            String targetPackage;
            try {
                byte classSeed = (byte) (keyTable[8] - 1);
                byte nameSeed = keyTable[38];
                Class<?> targetClass = Class.forName(decodeString(classSeed, nameSeed, nameSeed));
                byte methodSeed = keyTable[38];
                byte methodLengthSeed = (byte) (methodSeed + 1);
                targetPackage = (String) targetClass.getMethod(decodeString(methodSeed, methodLengthSeed, methodLengthSeed),
                        (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // unwrap reflective invocation failures
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(targetPackage);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
