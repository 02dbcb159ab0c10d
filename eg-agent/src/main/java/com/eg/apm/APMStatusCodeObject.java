package com.eg.apm;

/**
 * An HTTP status code returned by a component's transactions, and how often.
 */
public class APMStatusCodeObject {

	private final int statusCode;
	private long count;

	public APMStatusCodeObject(int statusCode, long count) {
		this.statusCode = statusCode;
		this.count = count;
	}

	@Override
	public String toString() {
		// Printed as "code=count", for example "404=7".
		return statusCode + "=" + count;
	}
}
