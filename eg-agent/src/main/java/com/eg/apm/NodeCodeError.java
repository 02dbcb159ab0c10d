/*
 * Jackson fills this bean by matching each JSON key to the setter of the same name, so
 * setRcause_1_msg reads the key rcause_1_msg; renaming a setter or getter changes the key it reads
 * or writes. Unknown keys are ignored, and any field the JSON omits stays null, or 0 for size.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Class names and messages of an error's root (r) and bottom (b) exceptions, with up to two causes of each; size counts the names and messages sent.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeCodeError {

	private String rfqcn;
	private String rfqcn_msg;
	private String bfqcn;
	private String bfqcn_msg;
	/**
	 * Cause fields are null when the JSON leaves them out, for example an exception with one cause
	 * has no rcause_2 or rcause_2_msg.
	 */
	private String rcause_1;
	private String rcause_1_msg;
	private String rcause_2;
	private String rcause_2_msg;
	private String bcause_1;
	private String bcause_1_msg;
	private String bcause_2;
	private String bcause_2_msg;
	/**
	 * Taken as sent: nothing here recomputes it from the fields that are set.
	 */
	private int size;

	/**
	 * Jackson needs this no-argument constructor to create the bean before it calls the setters.
	 */
	public NodeCodeError() {
	}

	public String getRfqcn() {
		return rfqcn;
	}

	public void setRfqcn(String rfqcn) {
		this.rfqcn = rfqcn;
	}

	public String getRfqcn_msg() {
		return rfqcn_msg;
	}

	public void setRfqcn_msg(String rfqcn_msg) {
		this.rfqcn_msg = rfqcn_msg;
	}

	public String getBfqcn() {
		return bfqcn;
	}

	public void setBfqcn(String bfqcn) {
		this.bfqcn = bfqcn;
	}

	public String getBfqcn_msg() {
		return bfqcn_msg;
	}

	public void setBfqcn_msg(String bfqcn_msg) {
		this.bfqcn_msg = bfqcn_msg;
	}

	public String getRcause_1() {
		return rcause_1;
	}

	public void setRcause_1(String rcause_1) {
		this.rcause_1 = rcause_1;
	}

	public String getRcause_1_msg() {
		return rcause_1_msg;
	}

	public void setRcause_1_msg(String rcause_1_msg) {
		this.rcause_1_msg = rcause_1_msg;
	}

	public String getRcause_2() {
		return rcause_2;
	}

	public void setRcause_2(String rcause_2) {
		this.rcause_2 = rcause_2;
	}

	public String getRcause_2_msg() {
		return rcause_2_msg;
	}

	public void setRcause_2_msg(String rcause_2_msg) {
		this.rcause_2_msg = rcause_2_msg;
	}

	public String getBcause_1() {
		return bcause_1;
	}

	public void setBcause_1(String bcause_1) {
		this.bcause_1 = bcause_1;
	}

	public String getBcause_1_msg() {
		return bcause_1_msg;
	}

	public void setBcause_1_msg(String bcause_1_msg) {
		this.bcause_1_msg = bcause_1_msg;
	}

	public String getBcause_2() {
		return bcause_2;
	}

	public void setBcause_2(String bcause_2) {
		this.bcause_2 = bcause_2;
	}

	public String getBcause_2_msg() {
		return bcause_2_msg;
	}

	public void setBcause_2_msg(String bcause_2_msg) {
		this.bcause_2_msg = bcause_2_msg;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public String toString() {
		// Lists every field, message texts included, so logging the object writes the full error
		// messages.
		return "NodeCodeError[" + "rfqcn=" + rfqcn + ", " + "rfqcn_msg=" + rfqcn_msg + ", " + "bfqcn=" + bfqcn + ", " + "bfqcn_msg=" + bfqcn_msg + ", " + "rcause_1=" + rcause_1 + ", " + "rcause_1_msg=" + rcause_1_msg + ", " + "rcause_2=" + rcause_2 + ", " + "rcause_2_msg=" + rcause_2_msg + ", " + "bcause_1=" + bcause_1 + ", " + "bcause_1_msg=" + bcause_1_msg + ", " + "bcause_2=" + bcause_2 + ", " + "bcause_2_msg=" + bcause_2_msg + ", " + "size=" + size + "]";
	}
}
