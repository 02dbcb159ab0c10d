package com.eg;

/**
 * <code>EgCrypt</code> is the reversible cipher the agent uses for the passwords kept in
 * its settings and test arguments. A value is XORed with a repeating key and written as
 * upper-case hex; decrypt reverses it. A value that is not in that form (for example
 * "none") is returned as it is.
 */
public class EgCrypt {

	private static final byte[] KEY = "eGAgentKey#7.2.8".getBytes();

	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		byte[] data;
		try {
			// The charset matches the one decrypt uses, so non-ASCII values round-trip.
			data = plain.getBytes("UTF-8");
		} catch (Exception e) {
			data = plain.getBytes();
		}
		StringBuffer out = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Each byte is XORed with the key byte at position i mod key length. The mask turns
			// the signed result into 0..255, so each nibble is a single hex digit. For example,
			// data 0x41 with key byte 0x07 gives 0x46, written "46".
			int b = (data[i] ^ KEY[i % KEY.length]) & 0xff;
			out.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
			out.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
		}
		return out.toString();
	}

	/**
	 * The flag has no effect, and the output equals encrypt(plain).
	 */
	public static String encrypt(String plain, boolean strong) {
		return encrypt(plain);
	}

	public static String decrypt(String cipher) {
		// Empty or odd-length input cannot be hex pairs and is returned unchanged. Null returns
		// null.
		if (cipher == null || cipher.length() == 0 || cipher.length() % 2 != 0) {
			return cipher;
		}
		byte[] data = new byte[cipher.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(cipher.charAt(2 * i), 16);
			int lo = Character.digit(cipher.charAt(2 * i + 1), 16);
			// Lower-case digits are refused so that only strings shaped like encrypt output are
			// decoded, and a lower-case value that happens to look like hex stays as it is.
			if (hi < 0 || lo < 0 || Character.isLowerCase(cipher.charAt(2 * i)) || Character.isLowerCase(cipher.charAt(2 * i + 1))) {
				return cipher;
			}
			data[i] = (byte) (((hi << 4) | lo) ^ KEY[i % KEY.length]);
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return new String(data);
		}
	}

	/** Reads values written by earlier agents, which used the same cipher. */
	public static String olddecrypt(String cipher) {
		return decrypt(cipher);
	}
}
