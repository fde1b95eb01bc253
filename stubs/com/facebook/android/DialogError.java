package com.facebook.android;

/**
 * Stand-in for the Facebook sign-in SDK (not its code): an error from a sign-in or feed dialog.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
