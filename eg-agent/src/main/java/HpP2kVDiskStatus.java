/**
 * State of one virtual disk, as read from api/show/vdisks; status and health are the array's
 * numeric codes.
 */
class HpP2kVDiskStatus {
	/**
	 * Each field is trimmed text, or null when the property is absent.
	 */
	String status = null;
	String health = null;
	String healthReason = null;
}
