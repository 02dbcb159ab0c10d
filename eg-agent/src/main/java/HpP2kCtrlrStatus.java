/**
 * State of one controller, as read from api/show/controllers.
 */
class HpP2kCtrlrStatus {
	String status = null;
	/**
	 * failedOver is kept as the text the array reports.
	 */
	String failedOver = null;
	String failOverReason = null;
	String health = null;
	String healthReason = null;
}
