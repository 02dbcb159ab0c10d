/**
 * State of one disk, as read from api/show/disks (or api/show/drives); status, LED status and
 * health are the array's numeric codes.
 */
class HpP2kDiskStatus {
	String status = null;
	String ledStatus = null;
	String health = null;
	/**
	 * healthReason is text, not a code.
	 */
	String healthReason = null;
}
