package com.eg.jtm.sampling;

import java.io.Serializable;

/**
 * A stack sample a profiler took of a slow web transaction: when, in which thread, and the stack
 * (outermost call first).
 */
public class Sample implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long time;
	private final String threadName;
	private final String[] stack;

	public Sample(long time, String threadName, String[] stack) {
		this.time = time;
		this.threadName = threadName;
		this.stack = stack;
	}

	/**
	 * Returns the array itself, so a caller's changes show in this sample.
	 */
	public String[] getStack() {
		return stack;
	}

	@Override
	public String toString() {
		// A null stack shows as depth 0.
		return "Sample[" + time + ", " + threadName + ", depth=" + (stack == null ? 0 : stack.length) + "]";
	}
}
