/**
 * Performance figures of one virtual disk, as read from api/show/vdisk-statistics.
 */
class HpP2kVDisk {
	/**
	 * Every field is the property's trimmed text, or null when the answer lacks it.
	 */
	String bytesPerSecNumeric = null;
	String iops = null;
	String numReads = null;
	String numWrites = null;
	String dataRead = null;
	String dataWrites = null;
}
