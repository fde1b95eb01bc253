package com.facebook.android;

/**
 * Stand-in for the Facebook sign-in SDK (not its code): an error the service reports, with its
 * type.
 */
public class FacebookError extends RuntimeException {

	private final String errorType;

	public FacebookError(String message, String errorType) {
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
