import java.util.Hashtable;

/**
 * Reads api/show/vdisks into one HpP2kVDiskStatus per virtual disk, keyed by its name.
 */
class HpP2kVDiskStatusHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String name = (String) properties.get("name");
		if (name == null || name.length() == 0) {
			return;
		}
		HpP2kVDiskStatus vdisk = new HpP2kVDiskStatus();
		// The -numeric properties are read; the display text of status and health is not kept.
		vdisk.status = (String) properties.get("status-numeric");
		vdisk.health = (String) properties.get("health-numeric");
		vdisk.healthReason = (String) properties.get("health-reason");
		measureData.put(name, vdisk);
	}
}
