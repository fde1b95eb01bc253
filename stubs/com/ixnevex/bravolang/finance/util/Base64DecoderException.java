package com.ixnevex.bravolang.finance.util;

/**
 * Stand-in for the in-app billing helper kit (not the store's code): thrown when a string is not
 * valid Base64.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
