/**
 * Health of one volume, as read from api/show/volumes; health is the array's numeric code.
 */
class HpP2kVolumeStatus {
	/**
	 * Both are trimmed text, or null when the property is absent.
	 */
	String health = null;
	String healthReason = null;
}
