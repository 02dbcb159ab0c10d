import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the tests reporting the transactions of Node.js applications. Request times in the
 * transactions are read with mySDF, and with utcSDF when the profiler's time zone is appended.
 */
public abstract class NodeBTMBase extends APMBase {

	protected static final String REQUEST_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Locale.US keeps parsing independent of the default locale; SimpleDateFormat is not
	 * thread-safe, so each instance holds its own.
	 */
	protected final SimpleDateFormat mySDF = new SimpleDateFormat(REQUEST_TIME_FORMAT, Locale.US);

	protected final SimpleDateFormat utcSDF = new SimpleDateFormat(REQUEST_TIME_FORMAT + " z", Locale.US);

	public NodeBTMBase(String[] args) {
		super(args);
	}
}
