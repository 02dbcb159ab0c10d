/**
 * Performance figures of one disk, as read from api/show/disk-statistics.
 */
class HpP2kDisk {
	String bytesPerSecNumeric = null;
	String iops = null;
	String numReads = null;
	String numWrites = null;
	String queueDepth = null;
	/**
	 * dataRead and dataWrites hold byte counts.
	 */
	String dataRead = null;
	String dataWrites = null;
}
