/**
 * <code>EgLanguageHelper</code> finds, once, the character encoding in which the host's
 * commands print their output.
 */
public class EgLanguageHelper {

	public static boolean isDone = false;
	public static String encoding = null;

	/**
	 * Only the first call reads the properties; file.encoding is the fallback when
	 * sun.jnu.encoding is unset.
	 */
	public static synchronized void getEncodingFormat() {
		if (isDone) {
			return;
		}
		encoding = System.getProperty("sun.jnu.encoding", System.getProperty("file.encoding"));
		isDone = true;
	}
}
