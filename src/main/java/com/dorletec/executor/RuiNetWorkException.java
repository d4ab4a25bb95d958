/*
 * An exception whose message is the description set on it; the message is null until
 * setDescription is called.
 */
package com.dorletec.executor;

public class RuiNetWorkException extends Exception {
	private String description;

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getMessage() {
		return description;
	}
}
