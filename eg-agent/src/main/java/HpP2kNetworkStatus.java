/**
 * Health of the management network port of a controller, as listed by api/show/controllers.
 */
class HpP2kNetworkStatus {
	/**
	 * Both stay null until set; health holds the text as sent.
	 */
	String health = null;
	String healthReason = null;
}
