/*
 * Hands Node.js profiler data to its own two-thread pool, separate from the Java pool but built by
 * the same factory method. Each parsed transaction goes to the UPDManager of the component named
 * by its "JvmGUID" property. submitTask only queues the work; parsing and storing happen later on
 * a worker thread, so callers never wait for them.
 */
package com.eg.jtm;

import com.eg.apm.APMComponent;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.NodeAPMComponent;
import com.eg.apm.NodeBTMDataParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.simple.JSONArray;

/**
 * Queue and worker threads that parse what the Node.js profilers send (JSON arrays read by the
 * ClientSocketHandlers) with the NodeBTMDataParser: process metrics and dumps go to the
 * NodeDataRepository, transactions to the UPDManager of their component (by "JvmGUID").
 */
public final class NodeThreadPoolManager {

	private static final NodeThreadPoolManager instance = new NodeThreadPoolManager();

	/**
	 * The threads are named NodeBTMWorker-1 and NodeBTMWorker-2. The queue is unbounded, so
	 * getQueueSize reports the backlog not yet taken by a worker.
	 */
	private final ThreadPoolExecutor executor = ThreadPoolManager.workers("NodeBTMWorker");

	private NodeThreadPoolManager() {
	}

	public static NodeThreadPoolManager getInstance() {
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
		// Anything other than a JSON array is dropped without notice.
		if (!(data instanceof JSONArray)) {
			return;
		}
		ArrayList methodInfos = new NodeBTMDataParser().computeNodeJsData((JSONArray) data);
		for (int i = 0; i < methodInfos.size(); i++) {
			MethodInfo methodInfo = (MethodInfo) methodInfos.get(i);
			Map props = methodInfo.getProperties();
			APMComponent component = APMComponentIDRepository.getRepository().getAPMComponent((String) props.get("JvmGUID"));
			// A transaction for an unknown component, or for one without a UPDManager, is skipped,
			// and the rest of the array is still processed.
			if (component == null || component.getUPDManager() == null) {
				continue;
			}
			// Custom point details and the time zone are applied before the transaction is added.
			if (component instanceof NodeAPMComponent && props.get("CustomPC") instanceof Hashtable) {
				((NodeAPMComponent) component).setCustomPointDetails((Hashtable) props.get("CustomPC"));
			}
			if (props.get("TimeZone") instanceof String) {
				component.setTimeZone((String) props.get("TimeZone"));
			}
			component.getUPDManager().addTransaction(methodInfo);
		}
	}
}
