package com.tellelio.core.exception;

/** Stand-in for the IFP framework: its checked exception, with an error code. */
public class BaseException extends Exception {
	private final String errorCode;

	public BaseException(String errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public BaseException(Throwable cause) {
		super(cause);
		this.errorCode = null;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
