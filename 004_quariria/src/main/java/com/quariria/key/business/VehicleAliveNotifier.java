/*
 * Sends broadcast intents reporting vehicle connection events: connect start, success, failure,
 * manual disconnect, and a heartbeat. Each sender logs and returns early on a null context.
 * Otherwise it builds an intent with its own action and, except for the heartbeat, a VIN extra. It
 * then limits the intent to a package name fetched by reflection and broadcasts it. The reflection
 * step decodes a class name and a no-argument method name from the shared byte table with
 * decodeString and invokes that method on the context. Any failure there is rethrown unchecked
 * through sneakyThrow, so nothing is broadcast.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

public class VehicleAliveNotifier {
    /**
     * Delta table read by decodeString, and also the source of both seeds. The class name uses
     * entries 4 through 25 and the method name entries 26 through 38. Entry 38 is also the method
     * seed, so editing an entry can change a decoded name, a seed, or both.
     */
    private static byte[] encodedTable = {10, -88, -1, -17, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29,
            52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
    public static final int SEED = 111;

    static void sendConnectStart(Context context, String str) {
        // Package-private, so only callers in this package can report a connect start; the VIN is
        // logged only after passing through DKString.captchaString.
        LogUtils.d(VehicleAliveNotifier.class, "开始连接:" + DKString.captchaString(str));
        if (context == null) {
            LogUtils.d(VehicleAliveNotifier.class, "数据异常，Context is null");
            return;
        }
        Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_START_CONNECT");
        String packageName;
        // Reflective lookup through obfuscated class and method names
        try {
            // Negating entry 2 (-1) gives seed 1, so decodeString builds a 23-byte name starting
            // at table index 4.
            byte classSeed = (byte) -encodedTable[2];
            Object[] className = new Object[1];
            decodeString(classSeed, classSeed, classSeed, className);
            Class<?> targetClass = Class.forName((String) className[0]);
            // Entry 38 is 0, giving a 14-byte name whose deltas come from indices 26 through 38,
            // which ends exactly at the last table entry.
            byte methodSeed = encodedTable[38];
            Object[] methodName = new Object[1];
            decodeString(methodSeed, methodSeed, methodSeed, methodName);
            // The decoded method is invoked with no arguments on the context, and its String
            // result becomes the target package; a non-String result would throw
            // ClassCastException inside the try and be rethrown.
            packageName = (String) targetClass.getMethod((String) methodName[0], new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            // Method.invoke wraps errors from the invoked method in InvocationTargetException, so
            // a present cause is rethrown instead of the wrapper; a Throwable with no cause is
            // rethrown as is, and the method exits before sending.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        // With a package set, the broadcast is delivered only to receivers in that package.
        intent.setPackage(packageName);
        intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", str);
        context.sendBroadcast(intent);
    }

    public static void sendConnectSuccess(Context context, String str) {
        LogUtils.d(VehicleAliveNotifier.class, "车辆连接成功，同步信息给保活服务...");
        if (context == null) {
            LogUtils.d(VehicleAliveNotifier.class, "数据异常，Context is null");
            return;
        }
        Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_CONNECT_SUCCESS");
        String packageName;
        // Reflective lookup through obfuscated class and method names
        try {
            byte classSeed = (byte) -encodedTable[2];
            Object[] className = new Object[1];
            decodeString(classSeed, classSeed, classSeed, className);
            Class<?> targetClass = Class.forName((String) className[0]);
            byte methodSeed = encodedTable[38];
            Object[] methodName = new Object[1];
            decodeString(methodSeed, methodSeed, methodSeed, methodName);
            packageName = (String) targetClass.getMethod((String) methodName[0], new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        intent.setPackage(packageName);
        intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", str);
        context.sendBroadcast(intent);
    }

    public static void sendManualDisconnect(Context context, String str) {
        LogUtils.d(VehicleAliveNotifier.class, "手动断开车辆连接，通知保活服务移除监听列表...");
        // Only this sender also skips a null or empty VIN; the other VIN-carrying senders
        // broadcast whatever VIN they receive, null included.
        if (context == null || TextUtils.isEmpty(str)) {
            LogUtils.d(VehicleAliveNotifier.class, "数据异常，不通知保活服务");
            return;
        }
        Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_DISCONNECT_MANUAL");
        intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", str);
        String packageName;
        // Reflective lookup through obfuscated class and method names
        try {
            byte classSeed = (byte) -encodedTable[2];
            Object[] className = new Object[1];
            decodeString(classSeed, classSeed, classSeed, className);
            Class<?> targetClass = Class.forName((String) className[0]);
            byte methodSeed = encodedTable[38];
            Object[] methodName = new Object[1];
            decodeString(methodSeed, methodSeed, methodSeed, methodName);
            packageName = (String) targetClass.getMethod((String) methodName[0], new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    public static void sendConnectFailed(Context context, String str) {
        LogUtils.d(VehicleAliveNotifier.class, "连接未成功，更新到保活服务...");
        if (context == null) {
            LogUtils.d(VehicleAliveNotifier.class, "数据异常，Context is null");
            return;
        }
        Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_CONNECT_FAILED");
        intent.putExtra("com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN", str);
        String packageName;
        // Reflective lookup through obfuscated class and method names
        try {
            byte classSeed = (byte) -encodedTable[2];
            Object[] className = new Object[1];
            decodeString(classSeed, classSeed, classSeed, className);
            Class<?> targetClass = Class.forName((String) className[0]);
            byte methodSeed = encodedTable[38];
            Object[] methodName = new Object[1];
            decodeString(methodSeed, methodSeed, methodSeed, methodName);
            packageName = (String) targetClass.getMethod((String) methodName[0], new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    public static void sendHeartbeat(Context context) {
        if (context == null) {
            // Unlike the other senders, the null-context case here is logged at error level.
            LogUtils.e(VehicleAliveNotifier.class, "数据异常，Context is null");
            return;
        }
        // The heartbeat carries no VIN extra.
        Intent intent = new Intent("com.quariria.vck.alive.service.ACTION_SDK_HEARTBEAT");
        String packageName;
        // Reflective lookup through obfuscated class and method names
        try {
            byte classSeed = (byte) -encodedTable[2];
            Object[] className = new Object[1];
            decodeString(classSeed, classSeed, classSeed, className);
            Class<?> targetClass = Class.forName((String) className[0]);
            byte methodSeed = encodedTable[38];
            Object[] methodName = new Object[1];
            decodeString(methodSeed, methodSeed, methodSeed, methodName);
            packageName = (String) targetClass.getMethod((String) methodName[0], new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    // Decodes a string from the encoded table into out[0]
    private static void decodeString(byte lengthSeed, byte startSeed, int offsetSeed, Object[] out) {
        Object[] result = out;
        byte[] table = encodedTable;
        int index = 26 - offsetSeed * 22;
        int written = 0;
        // Length is 9 * lengthSeed + 14, so seed 1 gives 23 and seed 0 gives 14; a seed of -2
        // would give -4 and the array allocation would throw.
        int length = lengthSeed * 9;
        length += 14;
        int current = 103 - startSeed * 6;
        byte[] decoded = new byte[length];
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = length;
            delta = current;
            emit = 0;
        } else {
            emit = 1;
        }
        // The loop alternates two states. With emit set, it stores current and, unless the buffer
        // is full, loads the next delta from table[index]. With emit clear, it advances index and
        // computes current = previous + delta - 8, which wraps when cast to byte. A name of length
        // L therefore reads L - 1 entries beginning at the starting index.
        while (true) {
            if (emit != 0) {
                decoded[written++] = (byte) current;
                if (written == length) {
                    // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to
                    // the char with that low byte, so negative bytes become chars 128 to 255 and
                    // no charset decoding happens.
                    result[0] = new String(decoded, 0);
                    return;
                }
                previous = current;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            current = previous + delta - 8;
            emit = 1;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked throwables leave the
        // senders without a throws clause. The cast is erased and never fails, and the
        // RuntimeException return type only lets callers write throw so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
