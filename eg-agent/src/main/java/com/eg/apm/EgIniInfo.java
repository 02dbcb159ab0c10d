package com.eg.apm;

import java.io.File;

/**
 * Tracks an ini file for changes (its size and modified time).
 */
class EgIniInfo {

	private final File file;
	private long lastModified;
	private long lastSize;

	EgIniInfo(String fileName) {
		this.file = new File(fileName);
		// The state at construction is the baseline, so the first check reports only later
		// changes.
		this.lastModified = file.lastModified();
		this.lastSize = file.length();
	}

	/**
	 * @return true, when the file changed since it was last checked.
	 */
	boolean checkForUpdate() {
		long modified = file.lastModified();
		long size = file.length();
		// A missing file gives 0 for both values, so deleting the file counts as a change.
		if (modified != lastModified || size != lastSize) {
			lastModified = modified;
			lastSize = size;
			return true;
		}
		return false;
	}
}
