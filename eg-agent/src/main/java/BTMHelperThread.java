import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Hashtable;

import org.slf4j.Logger;

/**
 * Reads, on its own thread (started at once), what a profiler answers a test in pull mode: the
 * measures by pattern (a Hashtable) and then the details table (a Hashtable). isDone is set once
 * both were read or the reading failed; the test waits for it, up to its timeout.
 */
public class BTMHelperThread extends Thread {

	public volatile boolean isDone = false;

	private final Socket socket;
	private final String entity;
	private final Logger logger;
	private final String loggerDispStr;

	private ObjectInputStream ois = null;
	private Hashtable sourceTable = new Hashtable();
	private Hashtable dataBaseHT = new Hashtable();
	private int statusCode = 0;
	private boolean isSuccess = false;

	public BTMHelperThread(Socket socket, String entity, Logger logger, String loggerDispStr) {
		this.socket = socket;
		this.entity = entity;
		this.logger = logger;
		this.loggerDispStr = loggerDispStr;
		// Daemon, so a read stuck on the socket never keeps the JVM from exiting. The thread
		// starts from the constructor, so every field must be assigned above this point.
		setName("BTMHelperThread-" + entity);
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			ois = new ObjectInputStream(socket.getInputStream());
			Object measures = ois.readObject();
			// Any other object leaves the empty default table in place, and the read still counts
			// as a success.
			if (measures instanceof Hashtable) {
				sourceTable = (Hashtable) measures;
			}
			Object details = ois.readObject();
			if (details instanceof Hashtable) {
				dataBaseHT = (Hashtable) details;
			}
			// Reached only when both objects were read, so a partial read keeps status 0 and
			// false.
			statusCode = 200;
			isSuccess = true;
			logger.debug("{} {} read {} patterns from the profiler", new Object[] { loggerDispStr, entity, Integer.valueOf(sourceTable.size()) });
		} catch (Exception e) {
			logger.warn("{} {} unable to read the profiler's answer : {}", new Object[] { loggerDispStr, entity, e });
		} finally {
			// Set last and in finally. The volatile write publishes the fields above to the
			// waiting test, and it happens even when reading fails.
			isDone = true;
		}
	}

	public Hashtable getsourceTable() {
		return sourceTable;
	}

	public Hashtable getDataBaseHT() {
		return dataBaseHT;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public void closeConnectionResources() {
		try {
			if (ois != null) {
				// Closing the object stream also closes the socket's input stream. The socket
				// itself is closed by the test.
				ois.close();
			}
		} catch (Exception e) {
			logger.debug("{} Unable to close the profiler connection : {}", loggerDispStr, e);
		}
	}
}
