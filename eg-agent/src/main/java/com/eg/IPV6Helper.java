package com.eg;

import java.util.regex.Pattern;

/**
 * <code>IPV6Helper</code> validates IPv4 and IPv6 addresses and puts IPv6 addresses in the
 * bracketed form that URLs need.
 */
public class IPV6Helper {

	private static final Pattern IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public static boolean validateIPV4(String ip) {
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}

	public static boolean validateIPV6(String ip) {
		if (ip == null) {
			return false;
		}
		String s = ip.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length() - 1);
		}
		// A colon is required first, so host names and IPv4 text never reach the address lookup.
		if (s.indexOf(':') < 0) {
			return false;
		}
		try {
			return java.net.InetAddress.getByName(s) instanceof java.net.Inet6Address
					&& s.matches("[0-9a-fA-F:.%\\w]+");
		} catch (Exception e) {
			return false;
		}
	}

	/** Returns the address as it goes into a URL: an IPv6 address in brackets. */
	public static String getValidIPAddress(String ip) {
		// An address already in brackets is returned unchanged.
		if (ip != null && !ip.startsWith("[") && validateIPV6(ip)) {
			return "[" + ip.trim() + "]";
		}
		return ip;
	}
}
