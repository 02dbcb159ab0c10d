/*
 * Turns each object of a disk-statistics answer, as HpP2kXmlHandler closes it, into an HpP2kDisk
 * stored in measureData under its durable-id. Objects without that id are skipped, a repeated id
 * replaces the earlier entry, and absent properties stay null.
 */
import java.util.Hashtable;

/**
 * Reads api/show/disk-statistics into one HpP2kDisk per disk, keyed by its durable-id.
 */
class HpP2kDiskHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String id = (String) properties.get("durable-id");
		if (id == null || id.length() == 0) {
			return;
		}
		HpP2kDisk disk = new HpP2kDisk();
		disk.bytesPerSecNumeric = (String) properties.get("bytes-per-second-numeric");
		disk.iops = (String) properties.get("iops");
		disk.numReads = (String) properties.get("number-of-reads");
		disk.numWrites = (String) properties.get("number-of-writes");
		disk.queueDepth = (String) properties.get("queue-depth");
		disk.dataRead = (String) properties.get("data-read-numeric");
		disk.dataWrites = (String) properties.get("data-written-numeric");
		measureData.put(id, disk);
	}
}
