import java.util.Hashtable;

/**
 * Reads api/show/volumes into one HpP2kVolumeStatus per volume, keyed by its volume-name.
 */
class HpP2kVolumeStatusHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String name = (String) properties.get("volume-name");
		// Objects with no volume-name are skipped; a repeated name keeps only the last one read.
		if (name == null || name.length() == 0) {
			return;
		}
		HpP2kVolumeStatus volume = new HpP2kVolumeStatus();
		volume.health = (String) properties.get("health-numeric");
		volume.healthReason = (String) properties.get("health-reason");
		measureData.put(name, volume);
	}
}
