// Stand-in for the old Facebook Android SDK's Facebook class: keeps a session, signs nobody in.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Holds the app id and the access token with its expiry (milliseconds since 1970, 0 = never).
 * There is no sign-in service behind it: authorize always reports a cancelled sign-in.
 */
public class Facebook {

	private final String appId;
	private String accessToken;
	private long accessExpires;

	/**
	 * A null appId is kept here; the SDK's constructor throws IllegalArgumentException for it.
	 */
	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/** True for a token that never expires or has not expired yet. */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	/** Reports onCancel at once: no account can sign in here. */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		listener.onCancel();
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}
}
