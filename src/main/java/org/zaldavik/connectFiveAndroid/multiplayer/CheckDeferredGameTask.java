/*
 * Checks in the background whether deferred games are waiting for this player's move and posts a
 * notification if they are. It returns false when polling is switched off by a pull interval of
 * zero or less, and true otherwise, including when the check throws.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.Settings;

public class CheckDeferredGameTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;

	public CheckDeferredGameTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... dontNeeded) {
		try {

			Settings settings = Settings.getInstance(context
					.getApplicationContext());

			// Don't if pull interval is 0
			if (settings.getPullInterval() <= 0) {
				return false;
			}

			// The pair says whether it is the player's turn and in how many games; a null result
			// posts nothing.
			Pair<Boolean, Integer> pair = DeferredGameManager
					.lookForUpdates();

			if (pair != null) {
				if (pair.first) {
					// Uses the singular wording for exactly one game; otherwise the count is
					// inserted, so 3 gives "It's your turn on 3 deferred games".
					if (pair.second == 1) {
						Connect_Five_AndroidActivity.showNotification(
								context, "Connect 5",
								"It's your turn on one deferred game");
					} else {
						Connect_Five_AndroidActivity.showNotification(
								context, "Connect 5", "It's your turn on "
										+ pair.second + " deferred games");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
