package com.eg.apm;

/**
 * Vendor and version of the JVM the agent runs in.
 */
final class JavaInfo {

	private JavaInfo() {
	}

	static String getJavaVendor() {
		return System.getProperty("java.vendor", "");
	}

	static String getJavaVersionString() {
		return System.getProperty("java.version", "");
	}

	static JavaVersion getJavaVersion() {
		return new JavaVersion(getJavaVersionString());
	}

	/**
	 * A Java version string: "1.8.0_292" is Java 8, "11.0.2" or "17" is Java 11 or 17.
	 */
	static final class JavaVersion {

		private final int major;

		/**
		 * For example, "1.8.0_292" gives 8, and "17" or "17-ea" gives 17. An empty or unparsable
		 * string gives 0, which isJava9Higher treats as below 9.
		 */
		JavaVersion(String version) {
			int value = 0;
			try {
				String[] parts = version.split("[._\\-+]");
				value = Integer.parseInt(parts[0]);
				if (value == 1 && parts.length > 1) {
					value = Integer.parseInt(parts[1]);
				}
			} catch (Exception e) {
				value = 0;
			}
			this.major = value;
		}

		boolean isJava9Higher() {
			return major >= 9;
		}
	}
}
