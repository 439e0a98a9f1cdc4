// Stand-in for the sign-in SDK's session: the sign-in service is not rebuilt, so authorizing
// grants a local session at once and posts get local ids. Callbacks run on the caller's thread.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private static int postCount;

	private final String appId;
	private volatile String accessToken;
	private volatile long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		long now = System.currentTimeMillis();
		accessToken = "local-" + appId + "-" + now;
		accessExpires = now + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	/**
	 * Nothing is ever pending here, as authorize completes at once.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		// Without a session this reports onFacebookError, while the SDK still opens the dialog.
		if (!isSessionValid()) {
			listener.onFacebookError(new FacebookError("No valid session for " + action));
			return;
		}
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + nextPostId());
		listener.onComplete(values);
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		// This makes no request and always returns "true", while the SDK expires the session with
		// the service and returns its reply.
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	private static synchronized int nextPostId() {
		return ++postCount;
	}
}
