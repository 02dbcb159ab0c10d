package com.eg;

/**
 * One entry of an ini file: subject (section), variable and value.
 */
public class IniHelper {

	private final String subject;
	private final String variable;
	private final String value;

	/**
	 * All three fields are final, so an entry cannot change after it is made.
	 */
	public IniHelper(String subject, String variable, String value) {
		this.subject = subject;
		this.variable = variable;
		this.value = value;
	}

	public String getSubject() {
		return subject;
	}

	public String getVariable() {
		return variable;
	}

	public String getValue() {
		return value;
	}
}
