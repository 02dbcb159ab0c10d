package com.eg.apm.util;

/**
 * Hides the host part of a client address before it is shown or stored: the last octet of an
 * IPv4 address, the last five groups (80 bits) of an IPv6 address, each replaced by the mask
 * character. isPrivateIP and isPublicIP tell which kind of address it is; an address that is
 * neither is returned unchanged, as is anything that is not an address.
 */
public class IPAddressMaskHelper {

	public static String maskIPAddress(String ipAddress, boolean isPrivateIP, boolean isPublicIP, String maskChar) {
		if (ipAddress == null || (!isPrivateIP && !isPublicIP)) {
			return ipAddress;
		}
		if (maskChar == null || maskChar.length() == 0) {
			maskChar = "x";
		}
		String ip = ipAddress.trim();
		if (ip.indexOf(':') < 0) {
			int lastDot = ip.lastIndexOf('.');
			if (lastDot < 0 || ip.split("\\.").length != 4) {
				return ipAddress;
			}
			return ip.substring(0, lastDot + 1) + maskChar;
		}
		String[] groups = expand(ip);
		if (groups == null) {
			return ipAddress;
		}
		StringBuffer masked = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			if (i > 0) {
				masked.append(':');
			}
			masked.append(i < 3 ? groups[i] : maskChar);
		}
		return masked.toString();
	}

	/**
	 * The eight groups of an IPv6 address, "::" filled with zeros; null if it is no IPv6 address.
	 */
	private static String[] expand(String ip) {
		int zone = ip.indexOf('%');
		if (zone > -1) {
			ip = ip.substring(0, zone);
		}
		String[] head;
		String[] tail;
		int doubleColon = ip.indexOf("::");
		if (doubleColon > -1) {
			String left = ip.substring(0, doubleColon);
			String right = ip.substring(doubleColon + 2);
			head = left.length() == 0 ? new String[0] : left.split(":");
			tail = right.length() == 0 ? new String[0] : right.split(":");
		} else {
			head = ip.split(":");
			tail = new String[0];
		}
		if (head.length + tail.length > 8 || (doubleColon < 0 && head.length != 8)) {
			return null;
		}
		String[] groups = new String[8];
		for (int i = 0; i < 8; i++) {
			groups[i] = "0";
		}
		for (int i = 0; i < head.length; i++) {
			groups[i] = head[i];
		}
		for (int i = 0; i < tail.length; i++) {
			groups[8 - tail.length + i] = tail[i];
		}
		for (int i = 0; i < 8; i++) {
			if (!groups[i].matches("[0-9a-fA-F]{1,4}")) {
				return null;
			}
		}
		return groups;
	}
}
