package com.eg.apm;

import java.util.Hashtable;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

/**
 * Reads the device type, operating system and browser of a request from its User-Agent header.
 */
public final class UserAgentUtil {

	private UserAgentUtil() {
	}

	/**
	 * @return "DEVICE" (Computer, Mobile, Tablet, ...), "OS", "BROWSER" and "Browser_version" ("-"
	 *         when unknown).
	 */
	public static Hashtable<String, String> getUserAgentDetails(String userAgentString) {
		Hashtable<String, String> details = new Hashtable<String, String>();
		UserAgent userAgent = UserAgent.parseUserAgentString(userAgentString);
		details.put("DEVICE", userAgent.getOperatingSystem().getDeviceType().getName());
		details.put("OS", userAgent.getOperatingSystem().getName());
		Browser browser = userAgent.getBrowser();
		// The group name is used when there is one, so the versions of one browser family report
		// the same name.
		details.put("BROWSER", browser.getGroup() != null ? browser.getGroup().getName() : browser.getName());
		Version version = userAgent.getBrowserVersion();
		// Hashtable takes no null values, so a missing version is stored as "-".
		details.put("Browser_version", version == null ? "-" : version.getVersion());
		return details;
	}
}
