package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An error the Node.js profiler caught while serving a transaction: its stack, when it happened and its cause chain.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeBTMErrors {

	private String stack;
	private long errorTime;
	/**
	 * Stays null when the JSON has no cause chain.
	 */
	private NodeCodeError codeError;

	/**
	 * Jackson builds instances through this no-argument constructor, then sets each field found in
	 * the JSON; absent fields keep null or 0.
	 */
	public NodeBTMErrors() {
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public long getErrorTime() {
		return errorTime;
	}

	public void setErrorTime(long errorTime) {
		this.errorTime = errorTime;
	}

	public NodeCodeError getCodeError() {
		return codeError;
	}

	public void setCodeError(NodeCodeError codeError) {
		this.codeError = codeError;
	}

	@Override
	public String toString() {
		return "NodeBTMErrors[" + "stack=" + stack + ", " + "errorTime=" + errorTime + ", " + "codeError=" + codeError + "]";
	}
}
