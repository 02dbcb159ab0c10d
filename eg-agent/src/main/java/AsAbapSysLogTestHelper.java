import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Builds the detail text of a system log line from its message text (TSL1T) and the variable
 * part of its CENTDATA.
 */
public class AsAbapSysLogTestHelper {

	/**
	 * Rule 1: each "&" of the message text takes the next parameter of the variable part, the
	 * parameters being its space separated words. Rule 2: when the line has no parameters of its
	 * own, those of the previous line (a line continued by this one) are used. Rule 3: a text
	 * without "&" keeps the parameters after it. Parameters left over are dropped.
	 */
	public static String checkWhichRulesToApply(String centDataDetails, String txtMsg, String prevCentDataDetails) {
		if (txtMsg == null)
			txtMsg = "";
		ArrayList params = getParams(centDataDetails);
		// The previous line's words are used only when this line has none; the two sets are never
		// mixed.
		if (params.isEmpty())
			params = getParams(prevCentDataDetails);
		if (txtMsg.indexOf('&') < 0) {
			StringBuffer result = new StringBuffer(txtMsg);
			for (int i = 0; i < params.size(); i++) {
				if (result.length() > 0)
					result.append(' ');
				result.append(params.get(i));
			}
			return result.toString();
		}
		StringBuffer result = new StringBuffer();
		int next = 0;
		for (int i = 0; i < txtMsg.length(); i++) {
			char c = txtMsg.charAt(i);
			if (c == '&') {
				// An "&" with no parameter left is dropped: "a & b &" with the single parameter X
				// gives "a X b ".
				if (next < params.size())
					result.append(params.get(next++));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Splits on whitespace (space, tab, newline, return, form feed). Null or blank text gives an
	 * empty list, which makes rule 2 apply.
	 */
	private static ArrayList getParams(String details) {
		ArrayList params = new ArrayList();
		if (details == null)
			return params;
		StringTokenizer st = new StringTokenizer(details);
		while (st.hasMoreTokens())
			params.add(st.nextToken());
		return params;
	}
}
