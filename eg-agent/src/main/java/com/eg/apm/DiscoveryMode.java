package com.eg.apm;

/**
 * Ways of listing the Java processes of the host: JPH, the Java process API.
 */
public enum DiscoveryMode {
	/**
	 * DiscoveryModes matches trimmed, upper-cased names against these constants.
	 */
	JPH
}
