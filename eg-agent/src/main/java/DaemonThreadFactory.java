import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so pending work never keeps the agent from stopping.
 */
public class DaemonThreadFactory implements ThreadFactory {

	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		// Set before the thread is started, which setDaemon requires.
		thread.setDaemon(true);
		return thread;
	}
}
