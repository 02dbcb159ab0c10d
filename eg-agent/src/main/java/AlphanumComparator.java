/*
 * Compares two values by their text, walking both in step one chunk at a time, where a chunk is a
 * run of digits or a run of other characters; compare drives chunk and stripZeros.
 */
import java.util.Comparator;

/**
 * Orders texts the way people read them: runs of digits compare by their value, so "item2" comes
 * before "item10". Other characters compare as usual.
 */
public class AlphanumComparator implements Comparator {

	public int compare(Object first, Object second) {
		String s1 = String.valueOf(first);
		String s2 = String.valueOf(second);
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String chunk1 = chunk(s1, i1);
			String chunk2 = chunk(s2, i2);
			i1 += chunk1.length();
			i2 += chunk2.length();
			int result;
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				String n1 = stripZeros(chunk1);
				String n2 = stripZeros(chunk2);
				// Both chunks are numbers, so the one with more digits after stripping leading
				// zeros is larger: "2" against "10" gives 1 - 2 = -1, so item2 sorts first; "007"
				// and "7" tie and the walk goes on.
				result = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		// All chunks matched so far, so the text with more left over sorts later; two empty texts
		// give 0.
		return (s1.length() - i1) - (s2.length() - i2);
	}

	private static String chunk(String text, int start) {
		boolean digits = Character.isDigit(text.charAt(start));
		int end = start + 1;
		while (end < text.length() && Character.isDigit(text.charAt(end)) == digits) {
			end++;
		}
		return text.substring(start, end);
	}

	private static String stripZeros(String number) {
		int index = 0;
		// Stops before the last digit so that "000" becomes "0" and not an empty text.
		while (index < number.length() - 1 && number.charAt(index) == '0') {
			index++;
		}
		return number.substring(index);
	}
}
