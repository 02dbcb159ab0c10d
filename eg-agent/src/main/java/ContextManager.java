import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestinationManager;

/**
 * Begins (mode 1) or ends (mode 2) the stateful context of a session on a destination, so that
 * the calls made between share one SAP session. It runs as a watched thread (runThread).
 */
public class ContextManager extends AsAbapJco3Base.MonitoredThread {

	public static final int BEGIN = 1;
	public static final int END = 2;

	private final String sessID;
	private final String destName;
	private final int mode;

	public ContextManager(String sessID, String destName, int mode) {
		this.sessID = sessID;
		this.destName = destName;
		this.mode = mode;
	}

	public void run() {
		try {
			// The destination is looked up by name on every run, so a failed lookup is caught
			// below and reported like a failed begin or end.
			if (mode == BEGIN)
				JCoContext.begin(JCoDestinationManager.getDestination(destName));
			else if (mode == END)
				JCoContext.end(JCoDestinationManager.getDestination(destName));
			else
				throw new IllegalArgumentException("Unknown context mode " + mode);
			// SUCCESS is set only when the call returned without throwing.
			status = SUCCESS;
		} catch (Exception e) {
			errMsg = "Could not " + (mode == BEGIN ? "begin" : "end") + " context of session " + sessID + " on " + destName + " : " + e.toString();
			excpn = e;
			status = ERR;
		}
	}
}
