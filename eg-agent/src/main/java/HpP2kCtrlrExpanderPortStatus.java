/**
 * State of one expander port of a controller, as listed by api/show/controllers; status and
 * health are the array's numeric codes.
 */
class HpP2kCtrlrExpanderPortStatus {
	String status = null;
	String health = null;
	/**
	 * healthReason is text, not a code.
	 */
	String healthReason = null;
}
