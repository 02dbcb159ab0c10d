package com.egurkha.util;

import java.net.InetAddress;

/**
 * <code>IPAddressUtils</code> tells a public address from a private, loopback or link-local one.
 */
public class IPAddressUtils {

	/** @param resolve	when false, a name that is not a literal address is not looked up */
	public static boolean isValidPublicIp(String ip, boolean resolve) {
		if (ip == null || ip.trim().length() == 0) {
			return false;
		}
		try {
			String s = ip.trim();
			// With resolve false, a host name is rejected here, so no name lookup is made.
			if (!resolve && !com.eg.IPV6Helper.validateIPV4(s) && !com.eg.IPV6Helper.validateIPV6(s)) {
				return false;
			}
			// With resolve true, a host name is looked up and may take a while. A failed lookup
			// returns false.
			InetAddress a = InetAddress.getByName(s);
			return !(a.isSiteLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress()
					|| a.isAnyLocalAddress() || a.isMulticastAddress());
		} catch (Exception e) {
			return false;
		}
	}
}
