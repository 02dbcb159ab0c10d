package com.eg.apm.util;

/**
 * Hides the host part of client IP addresses in reports: the last octet of an IPv4 address
 * (192.168.1.25 -> 192.168.1.xx) and the last four groups of an IPv6 address, each character
 * replaced by the mask character.
 */
public final class IPAddressMaskHelper {

	private IPAddressMaskHelper() {
	}

	/**
	 * @param isPrivate true, for a private address
	 * @param isPublic  true, for a public address; an address that is neither is left as it is.
	 * @param maskChar  the text each hidden character is replaced with ("x" when empty).
	 */
	public static String maskIPAddress(String ip, boolean isPrivate, boolean isPublic, String maskChar) {
		if (ip == null || !(isPrivate || isPublic)) {
			return ip;
		}
		if (maskChar == null || maskChar.length() == 0) {
			maskChar = "x";
		}
		if (ip.indexOf(':') < 0) {
			int index = ip.lastIndexOf('.');
			// Text without '.' is returned unchanged.
			if (index < 0) {
				return ip;
			}
			// A mask text longer than one character is repeated whole, so the masked address gets
			// longer.
			return ip.substring(0, index + 1) + repeat(maskChar, ip.length() - index - 1);
		}
		// The limit -1 keeps empty groups, so "::" survives. For example fe80::1:2:3:4 splits into
		// fe80, "", 1, 2, 3, 4 and becomes fe80::x:x:x:x. With four groups or fewer, all of them
		// are masked.
		String[] groups = ip.split(":", -1);
		StringBuilder masked = new StringBuilder();
		int keep = Math.max(0, groups.length - 4);
		for (int i = 0; i < groups.length; i++) {
			if (i > 0) {
				masked.append(':');
			}
			masked.append(i < keep ? groups[i] : repeat(maskChar, groups[i].length()));
		}
		return masked.toString();
	}

	private static String repeat(String text, int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(text);
		}
		return builder.toString();
	}
}
