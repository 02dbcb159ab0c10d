/**
 * State of one expander element, as read from api/show/expanders; all values are the array's
 * numeric codes.
 */
class HpP2kExpanderStatus {
	/**
	 * Each field stays null when the element lacks that attribute.
	 */
	String status = null;
	String elemStatus = null;
	String elemReasonNumeric = null;
}
