package com.eg.apm;

/**
 * Languages of the applications whose transactions are monitored, with the names of the tests
 * reporting their business transactions and their key business transactions.
 */
public enum APMLanguage {
	/**
	 * Only the JAVA test names equal the component types that APMConfigUtils maps to threshold
	 * prefixes. The NODEJS names match neither prefix.
	 */
	JAVA("BusinessTransTest", "KBusinessTransTest"),
	NODEJS("NodeTransTest", "KNodeTransTest");

	private final String businessTransTestName;
	private final String keyBusinessTransTestName;

	APMLanguage(String businessTransTestName, String keyBusinessTransTestName) {
		this.businessTransTestName = businessTransTestName;
		this.keyBusinessTransTestName = keyBusinessTransTestName;
	}

	public String getBusinessTransTestName() {
		return businessTransTestName;
	}

	public String getKeyBusinessTransTestName() {
		return keyBusinessTransTestName;
	}
}
