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

import com.google.android.gms.games.Games;

import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;
import org.zaldavik.util.HashGenerator;

/** Play Games (job 9): sign in and out from the main menu, the link question, achievements. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesJobsTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	private TiledSprite playGamesButton() {
		final Entity menu = (Entity) app.activity.getScene(SceneType.SCENE_MENU_MAIN);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (menu.getChildByIndex(i) instanceof TiledSprite && !(menu.getChildByIndex(i) instanceof ButtonSprite))
				return (TiledSprite) menu.getChildByIndex(i);
		return null;
	}

	/** Places a third stone beside 0/0 once the game's two start stones are down. */
	private void placeStone() {
		AppDriver.waitUntil("start stones", () -> app.count(Block.Status.PlayerA) == 1 && app.count(Block.Status.PlayerB) == 1);
		final Vector2i cell = app.freeSide();
		app.tapCell(cell.x, cell.y);
		AppDriver.waitUntil("stone placed", () -> app.count(Block.Status.PlayerA) + app.count(Block.Status.PlayerB) == 3);
	}

	@Test
	public void signInLinksOnceAndShowsAchievements() {
		app = new AppDriver(false);
		shadowOf(AccountManager.get(app.activity)).addAccount(new Account("x@example.com", "com.google"));
		final TiledSprite button = playGamesButton();
		assertEquals(0, button.getCurrentTileIndex());

		app.tap(button);
		AppDriver.waitUntil("signed in", () -> button.getCurrentTileIndex() == 1);
		assertTrue(app.activity.getGameHelper().isSignedIn());
		AppDriver.waitUntil("link question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.run(100);
		assertEquals(HashGenerator.generateHash(Games.Players.getCurrentPlayerId(app.activity.getApiClient())), Settings.getInstance().getAccountKey());

		app.tap(button);
		AppDriver.waitUntil("signed out", () -> button.getCurrentTileIndex() == 0);
		assertFalse(app.activity.getGameHelper().isSignedIn());
		app.tap(button);
		AppDriver.waitUntil("signed in again", () -> button.getCurrentTileIndex() == 1);
		AppDriver.run(100);
		assertSame("asked once", question, ShadowAlertDialog.getLatestAlertDialog());

		// a stone in a party game earns "First Stone": the banner shows it once, Play Games unlocks it
		app.tapMenuItem(MenuType.Partygame);
		AppDriver.waitUntil("game", () -> app.activity.getCurrentScene() == app.activity.gameScene);
		final AchievementSprite banner = AppDriver.child(app.activity.gameHud, AchievementSprite.class, 1);
		placeStone();
		AppDriver.waitUntil("banner", () -> banner.isVisible());
		assertTrue(banner.text.getText().toString().startsWith(" F i r s t   S t o n e"));

		app.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		AppDriver.waitUntil("main menu", () -> app.activity.getCurrentScene().getSceneType() == SceneType.SCENE_MENU_MAIN);
		app.tapMenuItem(MenuType.Achievements);
		AppDriver.waitUntil("achievements view", () -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
		final Intent view = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(Integer.MAX_VALUE, ((Map<?, ?>) view.getSerializableExtra("achievements")).get("FIRST_STONE"));
		app.stop();

		app = new AppDriver(false);
		app.tapMenuItem(MenuType.Partygame);
		AppDriver.waitUntil("game", () -> app.activity.getCurrentScene() == app.activity.gameScene);
		placeStone();
		app.settle();
		assertFalse("shown once", AppDriver.child(app.activity.gameHud, AchievementSprite.class, 1).isVisible());
	}

	@Test
	public void withoutGoogleAccountSignInFailsAndAchievementsAsksToSignIn() {
		app = new AppDriver(false);
		shadowOf(app.activity).getNextStartedActivity(); // the notification permission asked at start
		app.tapMenuItem(MenuType.Achievements);
		app.tap(playGamesButton());
		app.settle();
		assertFalse(app.activity.getGameHelper().isSignedIn());
		assertEquals(0, playGamesButton().getCurrentTileIndex());
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
