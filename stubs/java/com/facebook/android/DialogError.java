// Stand-in for the old Facebook Android SDK's DialogError: a failure of the sign-in dialog.
package com.facebook.android;

public class DialogError extends Exception {

	/**
	 * The SDK's constructor also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
