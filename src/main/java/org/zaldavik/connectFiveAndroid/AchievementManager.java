package org.zaldavik.connectFiveAndroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;

import org.zaldavik.connectFiveAndroid.googlePlayServices.GameHelper;
import org.zaldavik.connectFiveAndroid.webInteraction.GameResult;

import java.util.EnumSet;

/**
 * Singleton that decides achievements from placed stones and finished games. Each one is shown
 * once in the HUD (remembered in preferences) and unlocked in Play Games while signed in.
 */
public class AchievementManager {

	private static final String PREFERENCE_NAME = "org.zaldavik.connectFiveAndroid.Achievements";
	// A stone this far from the first one, in x or y, counts as far out.
	private static final int FAR_DISTANCE = 10;
	// Five in a row needs at least five own stones.
	private static final int QUICK_WIN_STONES = 7;

	private enum Achievement {
		FIRST_STONE("First Stone", "You placed your first stone"),
		FAR_OUT("Far Out", "A stone " + FAR_DISTANCE + " fields away from the start"),
		FIRST_WIN("First Victory", "You won your first game"),
		QUICK_WIN("Quick Win", "A win with " + QUICK_WIN_STONES + " stones or less"),
		ONLINE_WIN("Online Victory", "You won an online game");

		final String title;
		final String text;

		Achievement(final String title, final String text) {
			this.title = title;
			this.text = text;
		}
	}

	private static final AchievementManager instance = new AchievementManager();

	// Unlocked in Play Games during this run; unlocking again would change nothing.
	private final EnumSet<Achievement> unlockedInGames = EnumSet.noneOf(Achievement.class);

	public static AchievementManager getInstance() {
		return instance;
	}

	private AchievementManager() {}

	public void stonePlaced(final int x, final int y) {
		achieved(Achievement.FIRST_STONE);
		if (Math.max(Math.abs(x), Math.abs(y)) >= FAR_DISTANCE)
			achieved(Achievement.FAR_OUT);
	}

	/**
	 * Only wins of the local player (PlayerA) count; a party game has no local side.
	 */
	public void gamePlayed(final GameResult result) {
		final Gamelogic.GameType type = result.getGameType();
		if (result.getWinner() != Block.Status.PlayerA || type == Gamelogic.GameType.PartyGame)
			return;
		achieved(Achievement.FIRST_WIN);
		if (result.getRedBlocks() <= QUICK_WIN_STONES)
			achieved(Achievement.QUICK_WIN);
		if (type == Gamelogic.GameType.MultiPlayer || type == Gamelogic.GameType.DeferredGame)
			achieved(Achievement.ONLINE_WIN);
	}

	private synchronized void achieved(final Achievement a) {
		final Connect_Five_AndroidActivity activity = Connect_Five_AndroidActivity.getInstance();
		final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(a.name(), false)) {
			prefs.edit().putBoolean(a.name(), true).apply();
			activity.gameHud.showAchievement(a.title, a.text);
		}
		final GameHelper helper = activity.getGameHelper();
		if (helper.isSignedIn() && unlockedInGames.add(a))
			Games.Achievements.unlock(helper.getApiClient(), a.name());
	}
}
