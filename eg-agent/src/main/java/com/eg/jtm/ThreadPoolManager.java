/*
 * Routes Java profiler objects through two daemon worker threads. A MethodInfo goes to the
 * UPDManager of the component found by its "JvmGUID" property, after that component's flags,
 * custom points and time zone are updated from the transaction's properties. A JVMMetricData goes
 * to the JVM data repository, and any other object is ignored. The single instance and its pool
 * are created when the class loads, and workers is also used by the Node.js manager.
 */
package com.eg.jtm;

import com.eg.apm.APMComponent;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.JVMDataRepository;
import com.eg.apm.JavaAPMComponent;
import com.eg.jvmmonitor.JVMMetricData;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Queue and worker threads that store what the Java profilers send (read by the
 * ClientSocketHandlers): transactions go to the UPDManager of their component (by "JvmGUID"), JVM
 * metrics to the JVMDataRepository.
 */
public final class ThreadPoolManager {

	private static final ThreadPoolManager instance = new ThreadPoolManager();

	private final ThreadPoolExecutor executor = workers("JavaBTMWorker");

	private ThreadPoolManager() {
	}

	/** Two daemon worker threads, named threadName-1 and -2, over an unbounded queue. */
	static ThreadPoolExecutor workers(final String threadName) {
		// Core and maximum size are both 2, so the 60-second keep-alive never shrinks the pool,
		// because core threads do not time out by default. The queue is unbounded, so execute
		// queues work rather than rejecting it while the pool runs.
		return new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			private int count = 0;

			// Synchronized so that concurrent thread creation cannot reuse a number. Daemon
			// threads let the JVM exit with work still queued.
			public synchronized Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, threadName + "-" + (++count));
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void submitTask(final Object data) {
		executor.execute(new Runnable() {
			public void run() {
				process(data);
			}
		});
	}

	public int getQueueSize() {
		return executor.getQueue().size();
	}

	static void process(Object data) {
		if (data instanceof MethodInfo) {
			MethodInfo methodInfo = (MethodInfo) data;
			Map props = methodInfo.getProperties();
			APMComponent component = APMComponentIDRepository.getRepository().getAPMComponent((String) props.get("JvmGUID"));
			if (component == null || component.getUPDManager() == null) {
				return;
			}
			if (component instanceof JavaAPMComponent) {
				JavaAPMComponent javaComponent = (JavaAPMComponent) component;
				// The flags are stored as text, so Boolean.TRUE becomes "true". An absent property
				// leaves the earlier setting in place.
				if (props.get("cpuTimeNotSupported") != null) {
					javaComponent.setCPUTimeNotSupported(String.valueOf(props.get("cpuTimeNotSupported")));
				}
				if (props.get("blockedWaitedTimeNotSupported") != null) {
					javaComponent.setBlockedWaitTimeNotSupported(String.valueOf(props.get("blockedWaitedTimeNotSupported")));
				}
				// A "CustomPC" value that is not a Hashtable is ignored.
				if (props.get("CustomPC") instanceof Hashtable) {
					javaComponent.setCustomPointDetails((Hashtable) props.get("CustomPC"));
				}
			}
			if (props.get("TimeZone") instanceof String) {
				component.setTimeZone((String) props.get("TimeZone"));
			}
			component.getUPDManager().addTransaction(methodInfo);
		} else if (data instanceof JVMMetricData) {
			JVMDataRepository.getDataRepository().addData((JVMMetricData) data);
		}
	}
}
