package org.zaldavik.connectFiveAndroid.googlePlayServices;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in of one activity. Nothing is signed in until the user asks; the listener
 * learns the outcome of every attempt.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	private final GoogleApiClient apiClient;
	private GameHelperListener listener;

	public GameHelper(final Activity activity) {
		apiClient = new GoogleApiClient(activity);
	}

	public void setup(final GameHelperListener listener) {
		this.listener = listener;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		apiClient.connect();
		if (listener == null)
			return;
		if (apiClient.isConnected())
			listener.onSignInSucceeded();
		else
			listener.onSignInFailed();
	}

	public void signOut() {
		apiClient.disconnect();
	}
}
