package com.eg.apm;

import java.util.ArrayList;

/**
 * The status codes of a component's transactions, kept for its tests.
 */
public class APMStatusCodeDataRepository {

	private final ArrayList<APMStatusCodeObject> items = new ArrayList<APMStatusCodeObject>();

	/**
	 * Returns a copy taken under the lock, so callers can iterate while the list changes.
	 */
	public synchronized ArrayList<APMStatusCodeObject> getStatusCodes() {
		return new ArrayList<APMStatusCodeObject>(items);
	}

	@Override
	public synchronized String toString() {
		return "APMStatusCodeDataRepository" + items;
	}
}
