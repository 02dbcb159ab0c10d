import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the tests reporting the transactions of Java applications. In pull mode the test
 * connects to the profiler (cliSock) and sends its configuration (oos); request times in the
 * transactions are read with mySDF, and with utcSDF when the profiler's time zone is appended.
 */
public abstract class BTMBase extends APMBase {

	protected static final String REQUEST_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

	protected Socket cliSock = null;

	protected ObjectOutputStream oos = null;

	/**
	 * Each test owns its formatters because SimpleDateFormat keeps parse state and must not be
	 * shared between threads.
	 */
	protected final SimpleDateFormat mySDF = new SimpleDateFormat(REQUEST_TIME_FORMAT, Locale.US);

	/**
	 * Parses a request time followed by one space and a time-zone name.
	 */
	protected final SimpleDateFormat utcSDF = new SimpleDateFormat(REQUEST_TIME_FORMAT + " z", Locale.US);

	public BTMBase(String[] args) {
		super(args);
	}
}
