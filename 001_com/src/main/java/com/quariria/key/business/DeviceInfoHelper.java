/*
 * Computes a hex fingerprint of the running app with two rounds of SHA-1. It reflects into the
 * context and its package manager, using class and method names built at runtime by two decoders,
 * and takes element 0 of an array field of the lookup result. The byte form of that element is
 * hashed, and the resulting hex is split in half with the hex of a context string placed between
 * the halves before a second hash. The static counters sequence and sequenceAlt change at each
 * step and choose the per-byte hex form. Any Exception ends in the initial empty result.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.cipher.CipherState;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.SystemUtil;

import java.security.MessageDigest;
import java.util.Locale;

public final class DeviceInfoHelper {
	/**
	 * Grid for decodeCipherString, read as rows of modulus characters; initTables sets both
	 * fields.
	 */
	private static char[] charTable;
	private static char modulus;
	/**
	 * sequence and sequenceAlt stay in 0..127 because every update is a non-negative sum taken %
	 * 128; each step reads one counter and writes the other.
	 */
	private static int sequence = 0;
	private static int sequenceAlt = 1;
	/**
	 * Read by decodeString at offsets derived from its arguments; the static block assigns it
	 * after initTables.
	 */
	private static byte[] keyTable;
	/**
	 * Masked with 7 to give the decodeString key: 249 & 7 = 1.
	 */
	public final static int MASK_BITS = 249;

	static {
		initTables();
		keyTable = new byte[]{};
		int i = sequenceAlt + 61;
		// sequenceAlt starts at 1, so sequence becomes (1 + 61) % 128 = 62 when the class loads.
		sequence = i % 128;
	}

	// 对反射取得的字节做 SHA1，混入上下文字符串的十六进制后再次摘要
	public static String computeDeviceHash(Context context){
		String result = "";
		try {
			PackageManager pxxm = context.getPackageManager();
			int step = sequence + 79;
			sequenceAlt = step % 128;

			Object contextValue;
			try {
				byte nameKey = (byte) (MASK_BITS & 7);
				Object[] oj0 = new Object[1];
				// The same key is passed as tag, count and position, so one byte sets both the
				// output length and the start offset. With key 1 that is 1 * 9 + 14 = 23 bytes,
				// starting at offset 26 - 22 = 4.
				decodeString(nameKey, nameKey, nameKey, oj0);
				Class<?> temp = Class.forName((String) oj0[0]);
				byte tableKey = keyTable[38];
				Object[] oj = new Object[1];
				decodeString(tableKey, tableKey, tableKey, oj);
				contextValue = temp.getMethod((String) oj[0]).invoke(context);
			} catch (Throwable t) {
				// Reflection wraps exceptions thrown by the invoked method; rethrowing the cause
				// when there is one lets the outer catch see the underlying exception instead of
				// the wrapper.
				Throwable cause = t.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(t);
			}

			step = sequenceAlt + 29;
			sequence = step % 128;

			Object lookupResult;
			try {
				Object[] args = new Object[2];
				// getMethod below asks for a (String, int) method, so args[0] must be the
				// String-typed result of the first lookup and args[1] the boxed int 64.
				args[1] = 64;
				args[0] = contextValue;
				Object[] className = new Object[1];
				// Color.green(0) is 0, so version is 33 and the decoded class name is 33
				// characters long.
				decodeCipherString(33 - Color.green(0),
						"",
						(byte) (70 - ExpandableListView.getPackedPositionType(0L)), className);
				Class<?> managerClass = Class.forName(((String) className[0]).intern());
				Object[] methodName = new Object[1];
				decodeCipherString(14 - TextUtils.getCapsMode("", 0, 0),
						"",
						(byte) (90 - TextUtils.indexOf("", '0', 0)), methodName);
				lookupResult = managerClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
						.invoke(pxxm, args);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(t);
			}

			Object[] resultClassName = new Object[1];
			decodeCipherString(30 - TextUtils.indexOf("", ""),
					"",
					(byte) (72 - AndroidCharacter.getMirror('0')), resultClassName);
			Class<?> resultClass = Class.forName(((String) resultClassName[0]).intern());
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] fieldName = new Object[1];
			// elapsedRealtime is positive on a running device, so the sign expression makes the
			// length 9 + 1 = 10.
			decodeCipherString(9 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
					"",
					(byte) (26 - MotionEvent.axisFromString("")), fieldName);
			// Only element 0 of the array field is used; an empty array throws, and the outer
			// catch returns the initial result.
			Object firstEntry = ((Object[]) resultClass.getField(((String) fieldName[0]).intern()).get(lookupResult))[0];

			byte[] entryBytes;
			try {
				Object[] entryClassName = new Object[1];
				decodeCipherString(28 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
						"",
						(byte) (21 - MeasureSpec.getSize(0)), entryClassName);
				entryBytes = (byte[]) Class.forName(((String) entryClassName[0]).intern()).getMethod("toByteArray")
						.invoke(firstEntry);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(t);
			}

			// The same digest object is reused for the second hash; digest() resets it, so the
			// update below starts from a fresh state.
			MessageDigest e = MessageDigest.getInstance("SHA1");
			byte[] digestBytes = e.digest(entryBytes);
			StringBuilder infoBuffer = new StringBuilder();

			for (int index = 0; index < digestBytes.length; index++) {
				int round = sequence + 49;
				sequenceAlt = round % 128;
				String hex;
				// sequence does not change inside this loop, so round has the same parity for
				// every byte and one branch formats the whole digest. In the first branch, 0xff &
				// b turns the byte -1 into "FF".
				if (round % 2 != 0) {
					hex = Integer.toHexString(0xff & digestBytes[index]).toUpperCase(Locale.US);
				} else {
					hex = Integer.toHexString(0x2ec2 ^ digestBytes[index]).toUpperCase(Locale.US);
				}
				if (hex.length() == 1) {
					infoBuffer.append("");
					round = sequence + 101;
					sequenceAlt = round % 128;
				}
				infoBuffer.append(hex);
				infoBuffer.append("");
			}

			// substring drops the final character of the built text, so the halves below are taken
			// from length - 1 characters.
			String hexDigest = infoBuffer.toString().substring(0, infoBuffer.toString().length() - 1).replace("", "");

			step = sequence + 17;
			sequenceAlt = step % 128;

			String contextText;
			try {
				byte nameKey = (byte) (MASK_BITS & 7);
				Object[] oj0 = new Object[1];
				decodeString(nameKey, nameKey, nameKey, oj0);
				Class<?> temp = Class.forName((String) oj0[0]);
				byte tableKey = keyTable[38];
				Object[] oj = new Object[1];
				decodeString(tableKey, tableKey, tableKey, oj);
				// Same decode arguments as the first stage, so the same method is called; this
				// time its result is cast to String and its hex is mixed into the second hash.
				contextText = (String) temp.getMethod((String) oj[0]).invoke(context);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(t);
			}

			String contextHex = ByteTools.hexBytes2String(contextText.getBytes());
			// The first half takes length / 2 characters, rounded down. A hex string of 39
			// characters splits into 19 + contextHex + 20, so with an odd length the extra
			// character goes to the second half.
			String mixed = hexDigest.substring(0, hexDigest.length() / 2).concat(contextHex)
					.concat(hexDigest.substring(hexDigest.length() / 2));
			e.update(mixed.getBytes(), 0, mixed.getBytes().length);
			result = ByteTools.hexBytes2String(e.digest());
			return result;
		} catch (Exception x) {
			// Exceptions are only logged, under SystemUtil's tag, and the caller gets the initial
			// value of result.
			LogUtils.d(SystemUtil.class.getSimpleName(), "get info occurred an exception:" + x.toString());
		}
		return result;
	}

	// 从字节表解码字符串
	private static void decodeString(final byte tag, final byte count, final
	short position, final Object[] o) {
		int i1 = sequence + 55;
		sequenceAlt = i1 % 128;
		// Output length is count * 9 + 14 and reading starts at 26 - position * 22; the loop fills
		// exactly that many bytes.
		int originOffset = 26 - position * 22;
		byte[] table = keyTable;
		int length = count * 9 + 14;
		int index = 0;
		int backward = 103 - tag * 6;
		byte[] newValue = new byte[length];
		int last = length - 1;
		int previous = 0;
		int key = 0;
		boolean emit;

		// A null table makes the loop derive a byte before emitting anything; otherwise the first
		// byte written is the seed value from tag.
		if (table == null) {
			i1 = sequence + 79;
			sequenceAlt = i1 % 128;
			previous = originOffset;
			key = backward;
			int i2 = sequenceAlt + 81;
			sequence = i2 % 128;
			emit = false;
		} else {
			emit = true;
		}

		// Alternates two phases. Emit stores the current byte and loads the next key from
		// table[originOffset]; the other phase derives the next byte as previous - key - 8 and
		// advances originOffset. The loop stops after writing index length - 1.
		while (true) {
			if (emit) {
				newValue[index] = (byte) backward;
				if (index == last) {
					// The (byte[], int hibyte) constructor maps each byte to a char whose high
					// byte is 0.
					o[0] = new String(newValue, 0x00);
					return;
				}
				previous = backward;
				key = table[originOffset];
				index++;
				emit = false;
				continue;
			}
			backward = previous - key - 8;
			originOffset++;
			emit = true;
		}
	}

	// 按双字符表解码字符串
	private static void decodeCipherString(final int version, final String src, final byte
			dist, final Object[] o) {
		char[] c = null;
		if (src != null) {
			c = src.toCharArray();
		}

		String decoded;
		// CipherState's static fields hold the loop index and the row and column values, so the
		// whole decode runs under CipherState.LOCK; without it, concurrent callers would overwrite
		// each other's index and grid positions.
		synchronized (CipherState.LOCK) {
			char[] ac = charTable;
			char mod = modulus;
			char[] cipher = c;
			int pairLength = version;
			char[] plain = new char[pairLength];

			// An odd length decodes its last character alone by subtracting dist. With version 33,
			// index 32 is handled here and the pairs cover 0..31.
			if (pairLength % 2 != 0) {
				pairLength--;
				plain[pairLength] = (char) (cipher[pairLength] - dist);
			}

			if (pairLength > 1) {
				// 按两个字符一组解码
				for (CipherState.index = 0; CipherState.index < pairLength; CipherState.index += 2) {
					CipherState.first = cipher[CipherState.index];
					CipherState.second = cipher[1 + CipherState.index];

					if (!(CipherState.first == CipherState.second)) {
						// Each char is placed in a grid mod columns wide: row = c / mod and col =
						// c % mod. With mod 5, char 12 sits at row 2, column 2.
						CipherState.firstRow = CipherState.first / mod;
						CipherState.firstCol = CipherState.first % mod;
						CipherState.secondRow = CipherState.second / mod;
						CipherState.secondCol = CipherState.second % mod;
						// 如果两根列一样
						if (!(CipherState.firstCol == CipherState.secondCol)) {
							// 判断两根行是否一样
							if (!(CipherState.firstRow == CipherState.secondRow)) {
								// 不同行且不同列的字符对换
								plain[CipherState.index] = ac[CipherState.firstRow * mod +
										CipherState.secondCol];
								// Different row and different column: each character takes the
								// other one's column and keeps its own row.
								plain[1 + CipherState.index] = ac[CipherState.secondRow * mod +
										CipherState.firstCol];
							} else {
								// 同一行的字符往左错一位
								CipherState.firstCol = (CipherState.firstCol + mod - 1) % mod;
								// Same row: both shift one column left with wrap-around. Adding
								// mod before % keeps column 0 from going negative, so with mod 5
								// column 0 becomes 4.
								CipherState.secondCol = (CipherState.secondCol + mod - 1) % mod;
								plain[CipherState.index] = ac[CipherState.firstRow * mod +
										CipherState.firstCol];
								plain[1 + CipherState.index] = ac[CipherState.secondRow * mod +
										CipherState.secondCol];
							}
						} else {
							// 同一列的字符往上错一位
							CipherState.firstRow = (CipherState.firstRow + mod - 1) % mod;
							// Same column: both rows move up one with the same wrap-around as the
							// columns.
							CipherState.secondRow = (CipherState.secondRow + mod - 1) % mod;
							plain[CipherState.index] = ac[CipherState.firstRow * mod +
									CipherState.firstCol];
							plain[1 + CipherState.index] = ac[CipherState.secondRow * mod +
									CipherState.secondCol];
						}
					} else {
						// 重复字符，直接减去偏移还原
						plain[CipherState.index] = (char) (CipherState.first - dist);
						// An identical pair skips the grid and is shifted by dist, like the odd
						// last character.
						plain[1 + CipherState.index] = (char) (CipherState.second - dist);
					}
				}
			}

			for (int i = 0; i < plain.length; i++) {
				// Every decoded char, including the odd last character, is XORed with the same
				// constant.
				plain[i] ^= 0x359a;
			}
			decoded = new String(plain);
		}
		// o is a one-slot array used as an out parameter by every decode call.
		o[0] = decoded;
	}

	/**
	 * Runs from the static block before keyTable is assigned, and sets the grid width that
	 * decodeCipherString uses.
	 */
	static void initTables() {
		charTable = new char[0x00];
		modulus = 5;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because the cast to T is erased, any Throwable, checked or unchecked, propagates
		// unchanged without being declared. The RuntimeException return type only lets callers
		// write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
