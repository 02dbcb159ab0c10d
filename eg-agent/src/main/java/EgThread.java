import java.util.Vector;

/**
 * <code>EgThread</code> runs one execution of a test beside the tester's other tests. It
 * starts at once and leaves the tester's list of running threads when the test is done.
 */
public class EgThread extends Thread {

	public EgTest test;
	public long startTime;
	private EgTester parent;
	private Vector runningThreads;

	public EgThread(EgTester parent, EgTest test, Vector runningThreads) {
		super(parent.getThreadGroup(), test.entity);
		this.parent = parent;
		this.test = test;
		this.runningThreads = runningThreads;
		this.startTime = System.currentTimeMillis();
		setDaemon(true);
		start();
	}

	public void run() {
		boolean result = false;
		try {
			test.toEnd = false;
			test.isRunning = true;
			result = test.executeTest();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			test.isRunning = false;
			// The lock is the tester itself, and GenericTester.run also changes this list under
			// synchronized (this), so adds and removes do not interleave.
			synchronized (parent) {
				runningThreads.remove(this);
			}
		}
		// This runs after the thread has left the running list, so the message may appear after
		// the next thread has started.
		if (!result && test.errorMsg != null) {
			System.err.println(test.entity + ": " + test.errorMsg);
		}
	}
}
