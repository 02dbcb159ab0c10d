package com.eg.apm;

import java.util.ArrayList;

/**
 * The exceptions of a component's transactions, kept for its tests.
 */
public class APMExceptionDataRepository {

	private final ArrayList<APMExceptionObject> items = new ArrayList<APMExceptionObject>();

	/**
	 * Returns a copy taken under the lock, so callers can iterate while the list changes.
	 */
	public synchronized ArrayList<APMExceptionObject> getExceptions() {
		return new ArrayList<APMExceptionObject>(items);
	}

	@Override
	public synchronized String toString() {
		return "APMExceptionDataRepository" + items;
	}
}
