package com.eg.apm;

/**
 * An exception seen in a component's transactions: its class and how often it occurred.
 */
public class APMExceptionObject {

	private final String exceptionClass;
	private long count;

	public APMExceptionObject(String exceptionClass, long count) {
		this.exceptionClass = exceptionClass;
		this.count = count;
	}

	@Override
	public String toString() {
		// Printed as "class=count", for example "java.io.IOException=3".
		return exceptionClass + "=" + count;
	}
}
