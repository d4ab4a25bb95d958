/*
 * Carries the reply's HTTP status code, which reads 0 until setStatusCode is called.
 */
package com.dorletec.executor;

/**
 * A reply whose status is not 200.
 */
public class RuiResponseErrorStatusCodeException extends Exception {
	private int statusCode;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
