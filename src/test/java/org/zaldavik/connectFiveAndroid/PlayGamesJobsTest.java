/*
 * Checks Play Games sign-in on the main menu through its TiledSprite button, where tile 0 means
 * signed out and tile 1 signed in, with a device account added through the AccountManager shadow.
 * signInAndLink signs in and answers Yes to the link question. The tests follow what happens with
 * no web server, with a server that already holds this install's alias and result, and with no
 * device account at all. They also check the First Stone banner, the intent that shows the
 * achievements, and that both the banner and the link question appear only once.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;
import org.zaldavik.connectFiveAndroid.scenes.OptionsJobsTest;
import org.zaldavik.connectFiveAndroid.scenes.RankJobTest;
import org.zaldavik.connectFiveAndroid.scenes.RankScene;
import org.zaldavik.connectFiveAndroid.webInteraction.GameResult;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;
import org.zaldavik.standin.GameServerStandIn;

/** Play Games (job 9): sign in and out from the main menu, the link question, achievements. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesJobsTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
		// The web URL property is cleared so it does not carry into the next test.
		System.clearProperty("c5.web.url");
	}

	/**
	 * Returns the first main-menu child that is a TiledSprite but not a ButtonSprite, or null if
	 * there is none.
	 */
	private TiledSprite playGamesButton() {
		final Entity menu = (Entity) app.activity.getScene(SceneType.SCENE_MENU_MAIN);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (menu.getChildByIndex(i) instanceof TiledSprite && !(menu.getChildByIndex(i) instanceof ButtonSprite))
				return (TiledSprite) menu.getChildByIndex(i);
		return null;
	}

	/** Places a third stone beside 0/0 once the game's two start stones are down. */
	private void placeStone() {
		// The wait for both start stones comes first, so reaching three stones later shows that
		// this tap was taken.
		AppDriver.waitUntil("start stones", () -> app.count(Block.Status.PlayerA) == 1 && app.count(Block.Status.PlayerB) == 1);
		final Vector2i cell = app.freeSide();
		app.tapCell(cell.x, cell.y);
		AppDriver.waitUntil("stone placed", () -> app.count(Block.Status.PlayerA) + app.count(Block.Status.PlayerB) == 3);
	}

	/** Signs in through the main menu's button and answers "Yes" to the link question (a dialog other than before); the question. */
	private AlertDialog signInAndLink(final AlertDialog before) {
		final TiledSprite button = playGamesButton();
		// Must start signed out; tapping then signs in.
		assertEquals(0, button.getCurrentTileIndex());
		app.tap(button);
		AppDriver.waitUntil("signed in", () -> button.getCurrentTileIndex() == 1);
		assertTrue(app.activity.getGameHelper().isSignedIn());
		// Passing the earlier dialog makes the wait ignore it while it is still the latest, so
		// only a new question is returned.
		final AlertDialog question = ServerDriver.dialog(before);
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return question;
	}

	@Test
	public void signInLinksOnceAndShowsAchievements() {
		// The property is set before the driver starts, so web requests fail and the link is
		// refused.
		System.setProperty("c5.web.url", "http://127.0.0.1:1/"); // no web server
		app = new AppDriver(false);
		shadowOf(AccountManager.get(app.activity)).addAccount(new Account("x@example.com", "com.google"));
		final TiledSprite button = playGamesButton();
		final AlertDialog question = signInAndLink(null);
		AppDriver.waitUntil("the link refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unable to link"));
		assertNull(Settings.getInstance().getAccountKey());
		// After the refused link, no account key is saved and the alias stays empty.
		assertEquals("", Settings.getInstance().getAlias());

		app.tap(button);
		AppDriver.waitUntil("signed out", () -> button.getCurrentTileIndex() == 0);
		assertFalse(app.activity.getGameHelper().isSignedIn());
		app.tap(button);
		AppDriver.waitUntil("signed in again", () -> button.getCurrentTileIndex() == 1);
		AppDriver.run(100);
		// After signing out and in again, the latest dialog is still the first question, so
		// linking was not asked a second time.
		assertSame("asked once", question, ShadowAlertDialog.getLatestAlertDialog());

		// a stone in a party game earns "First Stone": the banner shows it once, Play Games unlocks it
		app.tapMenuItem(MenuType.Partygame);
		AppDriver.waitUntil("game", () -> app.activity.getCurrentScene() == app.activity.gameScene);
		// The banner is looked up before the stone is placed, since the test must see it turn
		// visible.
		final AchievementSprite banner = AppDriver.child(app.activity.gameHud, AchievementSprite.class, 1);
		placeStone();
		AppDriver.waitUntil("banner", () -> banner.isVisible());
		assertTrue(banner.text.getText().toString().startsWith(" F i r s t   S t o n e"));
		// Ticks the banner forward 7.5 s on the update thread. With 2 s of fading in and 10 s
		// shown, it must still be visible.
		app.activity.runOnUpdateThread(() -> banner.onUpdate(7.5f));
		app.settle();
		assertTrue("2 s fading in, then 10 s shown", banner.isVisible());

		app.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		AppDriver.waitUntil("main menu", () -> app.activity.getCurrentScene().getSceneType() == SceneType.SCENE_MENU_MAIN);
		app.tapMenuItem(MenuType.Achievements);
		// The achievements view is awaited as an activity started for a result.
		AppDriver.waitUntil("achievements view", () -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
		final Intent view = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		// The map in that intent must hold Integer.MAX_VALUE for FIRST_STONE.
		assertEquals(Integer.MAX_VALUE, ((Map<?, ?>) view.getSerializableExtra("achievements")).get("FIRST_STONE"));
		app.stop();

		// A restarted app keeps the earned achievement, so a new game's first stone shows no
		// banner.
		app = new AppDriver(false);
		app.tapMenuItem(MenuType.Partygame);
		AppDriver.waitUntil("game", () -> app.activity.getCurrentScene() == app.activity.gameScene);
		placeStone();
		app.settle();
		assertFalse("shown once", AppDriver.child(app.activity.gameHud, AchievementSprite.class, 1).isVisible());
	}

	@Test
	public void linkedAccountServesEveryInstallOfTheGoogleAccount() throws Exception {
		final GameServerStandIn server = ServerDriver.start();
		// finally stops the server even when an assertion fails.
		try {
			app = new AppDriver(false);
			shadowOf(AccountManager.get(app.activity)).addAccount(new Account("x@example.com", "com.google"));
			// the install's online account: an alias and a ranked game
			assertTrue(WebInteraction.setRankAlias("Alice"));
			// One single player result is submitted before linking. With the party game's result
			// later, the server then holds two.
			WebInteraction.submitGame(new GameResult(Block.Status.PlayerA, 5, 3, false, 1000, true, Gamelogic.GameType.SinglePlayer, null, null, "", 0));
			// The key this install got is kept to compare with the second install's key.
			final String key = Settings.getInstance().getAccountKey();
			final AlertDialog question = signInAndLink(null);
			// Linking replaces the empty alias with the alias already on the server.
			AppDriver.waitUntil("linked", () -> "Alice".equals(Settings.getInstance().getAlias()));
			app.startLocalGame(MenuType.Partygame);
			app.redWinsPartyGame();
			AppDriver.waitUntil("the result taken", () -> server.getSubmittedResults().size() == 2);
			app.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
			app.open(MenuType.Multiplayer, SceneType.SCENE_MENU_MULTIPLAYER);
			app.open(MenuType.Friends, SceneType.SCENE_FRIENDS_LIST);
			final Entity friends = (Entity) app.activity.getCurrentScene();
			// The wait for the friends list's add button shows the list loaded.
			AppDriver.waitUntil("the friends list's add button", () -> AppDriver.child(friends, ButtonSprite.class, 1) != null);
			app.stop();

			// a second install: settings cleared, the same Google account on the device
			RuntimeEnvironment.getApplication().getSharedPreferences("org.zaldavik.connectFiveAndroid.Settings", 0).edit().clear().commit();
			Settings.onDestroy();
			app = new AppDriver(false);
			// The first question is passed so that the wait takes only the new install's question.
			signInAndLink(question);
			// Linking the same device account hands this install the first install's key, so the
			// alias and rank follow it.
			AppDriver.waitUntil("the account taken over", () -> key.equals(Settings.getInstance().getAccountKey()));
			app.open(MenuType.Options, SceneType.SCENE_OPTIONS);
			assertEquals("Alias: Alice", OptionsJobsTest.itemText(app, MenuType.Alias));
			app.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
			app.open(MenuType.Multiplayer, SceneType.SCENE_MENU_MULTIPLAYER);
			app.open(MenuType.Rank, SceneType.SCENE_RANK);
			final RankScene rank = (RankScene) app.activity.getCurrentScene();
			final List<String> rows = new ArrayList<>();
			final List<Text> marked = new ArrayList<>();
			// RankJobTest.rows fills the rows and the marked texts, and the first marked row must
			// be Alice's.
			AppDriver.waitUntil("the rank list", () -> RankJobTest.rows(rank, rows, marked));
			assertTrue(marked.get(0).getText().toString().contains("Alice"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutGoogleAccountSignInFailsAndAchievementsAsksToSignIn() {
		app = new AppDriver(false);
		// The start-time activity is taken off first, so the later null check sees only what the
		// achievements item and the sign-in would start.
		shadowOf(app.activity).getNextStartedActivity(); // the notification permission asked at start
		app.tapMenuItem(MenuType.Achievements);
		app.tap(playGamesButton());
		app.settle();
		assertFalse(app.activity.getGameHelper().isSignedIn());
		assertEquals(0, playGamesButton().getCurrentTileIndex());
		// Without an account, neither the sign-in nor the achievements item starts an activity or
		// shows a dialog.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
