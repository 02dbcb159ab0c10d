/*
 * Turns each closed object of a vdisk-statistics answer into an HpP2kVDisk stored in measureData
 * under its name, not under a durable-id as the disk handlers use. Objects without a name are
 * skipped; a repeated name overwrites.
 */
import java.util.Hashtable;

/**
 * Reads api/show/vdisk-statistics into one HpP2kVDisk per virtual disk, keyed by its name.
 */
class HpP2kVDiskHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String name = (String) properties.get("name");
		if (name == null || name.length() == 0) {
			return;
		}
		HpP2kVDisk vdisk = new HpP2kVDisk();
		vdisk.bytesPerSecNumeric = (String) properties.get("bytes-per-second-numeric");
		vdisk.iops = (String) properties.get("iops");
		vdisk.numReads = (String) properties.get("number-of-reads");
		vdisk.numWrites = (String) properties.get("number-of-writes");
		vdisk.dataRead = (String) properties.get("data-read-numeric");
		vdisk.dataWrites = (String) properties.get("data-written-numeric");
		measureData.put(name, vdisk);
	}
}
