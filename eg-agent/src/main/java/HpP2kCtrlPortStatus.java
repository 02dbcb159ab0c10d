/**
 * State of one host port of a controller, as listed by api/show/controllers.
 */
class HpP2kCtrlPortStatus {
	/**
	 * Text forms, read from status and health, unlike the numeric codes kept for expander ports.
	 */
	String status = null;
	String health = null;
	String healthReason = null;
}
