/*
 * Checked exception that AppStoreLauncher.loadError tells apart from network I/O errors; its four
 * constructors mirror those of Exception.
 */
package com.dorletec.appstore;

public class CancelException extends Exception {

	private static final long serialVersionUID = -7109228699425609529L;

	public CancelException() {
	}

	public CancelException(String detailMessage) {
		super(detailMessage);
	}

	public CancelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CancelException(Throwable throwable) {
		super(throwable);
	}

}
