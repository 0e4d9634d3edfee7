package org.zaldavik.connectFiveAndroid.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.zaldavik.connectFiveAndroid.AppDriver.child;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.back;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.texts;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.waitForScene;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.waitForText;

import android.app.AlertDialog;

import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.Player;
import org.zaldavik.connectFiveAndroid.scenes.LoadingScene;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;

@RunWith(RobolectricTestRunner.class)
public class DeferredGameTest extends ServerAppTest {
	/**
	 * Runs before each test, so every test starts in the multiplayer submenu.
	 */
	@Before
	public void toMultiplayerMenu() {
		app.tapMenuItem(MenuType.Multiplayer);
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
	}

	/**
	 * Taps deferred matchmaking, waits for the answer on the loading scene and goes back. The next
	 * menu tap then starts from the multiplayer menu again.
	 */
	private void matchmaking(final String answer) {
		app.tapMenuItem(MenuType.Deferred_Matchmaking);
		waitForText(app, SceneType.SCENE_LOADING, answer);
		back(app);
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
	}

	private Block block(final String cell) {
		// Cells travel as "x|y". The pipe is escaped because split takes a regex. The result is
		// null when the board holds no block there.
		final String[] c = cell.split("\\|");
		return app.activity.gameScene.getBlockList().get(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
	}

	@Test
	public void deferredMatchmakingListContinueAndRemove() throws Exception {
		matchmaking("You have been added to the waitlist.");
		// The account is already on the waitlist from the first request, so the second request
		// gets a different answer.
		matchmaking("You're already on the waitlist.");

		// a second player gets a game with the app, starts and moves beside the free cells
		final Player bob = new Player(server, "Bob");
		bob.send("startNewRandomDeferredGame~");
		// Fields are split on "~". Field 1 is the game id used by startDeferredGame below, and
		// fields 5 to 8 are cells with a status suffix.
		final String[] status = bob.await("submitDeferredGameStatus~").split("~");
		assertEquals("true", status[2]);
		// Strips the suffix, so a field like "3|-1|Empty" becomes "3|-1" and then placeStone~3~-1.
		final String bobs = status[7].replace("|Empty", "");
		bob.send("placeStone~" + bobs.replace('|', '~'));
		// Waits for the answer to getUpdate, sent after the stone, before the app is asked for its
		// games.
		bob.send("getUpdate");
		bob.await("updateAnswer");

		app.tapMenuItem(MenuType.Deferred_Games);
		waitForText(app, SceneType.SCENE_DEFERRED_GAMES_LIST, "Your turn");
		final Entity list = (Entity) app.activity.getScene(SceneType.SCENE_DEFERRED_GAMES_LIST);
		// Row texts in order: opponent's alias, score, and time in seconds.
		final List<String> row = texts(list);
		assertEquals("Bob", row.get(0));
		assertEquals("0:0", row.get(1));
		assertTrue(row.get(2), row.get(2).matches("\\d+s"));

		// Continue loads the board as the server keeps it
		app.tap(child(list, ButtonSprite.class, 1));
		// Each side sees itself as PlayerA. The cells Bob's status marks PlayerA must show PlayerB
		// on the app's board, and the reverse.
		AppDriver.waitUntil("the board", () -> app.activity.getCurrentScene().getSceneType() == SceneType.SCENE_GAME
				&& block(bobs) != null && block(bobs).getStatus() == Block.Status.PlayerB
				&& block(status[5].replace("|PlayerA", "")).getStatus() == Block.Status.PlayerB
				&& block(status[6].replace("|PlayerB", "")).getStatus() == Block.Status.PlayerA);
		final String mine = status[8].replace("|Empty", "");
		// placeStone keeps tapping until the cell holds a stone, since taps that come too soon are
		// ignored.
		OnlineTestSupport.placeStone(app, Integer.parseInt(mine.split("\\|")[0]), Integer.parseInt(mine.split("\\|")[1]));
		assertEquals("placeStone~" + mine.replace('|', '~'), bob.await("placeStone"));
		// Bob reloads the game by its id. In the fresh status the app's new stone appears as
		// PlayerB.
		bob.send("startDeferredGame~" + status[1]);
		assertTrue(bob.await("submitDeferredGameStatus~").contains("~" + mine + "|PlayerB"));

		// back in the list, Remove drops the game
		back(app);
		waitForScene(app, SceneType.SCENE_DEFERRED_GAMES_LIST);
		// After the app's move, the game's row shows it is waiting on Bob.
		waitForText(app, SceneType.SCENE_DEFERRED_GAMES_LIST, "waiting");
		// The list's second ButtonSprite removes the game. The confirmation dialog's positive
		// button then confirms.
		app.tap(child(list, ButtonSprite.class, 2));
		ServerDriver.dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForText(app, SceneType.SCENE_DEFERRED_GAMES_LIST, "There are currently no deferred games in progress");
		bob.close();
	}

	/** A refused login shows the server's reason, a long one too; a game whose server goes away says so. */
	@Test
	public void refusedLoginAndEndedConnectionAreShown() throws Exception {
		// The real credentials are kept so the password can be restored later.
		final String[] account = {WebInteraction.getAccountKey(), Settings.getInstance().getAccountPassword()};
		Settings.getInstance().setAccountPassword("wrong");
		app.tapMenuItem(MenuType.Deferred_Games);
		// The deferred list shows the server's refusal after an "ERROR:" line.
		waitForText(app, SceneType.SCENE_DEFERRED_GAMES_LIST, "ERROR:\nLogin failed: unknown account or wrong password");
		back(app);
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
		app.tapMenuItem(MenuType.Live_Matchmaking);
		waitForText(app, SceneType.SCENE_LOADING, "Login failed: unknown account or wrong password");
		final String longer = "Login failed: this account was opened on another device, please sign in there first";
		((LoadingScene) app.activity.getScene(SceneType.SCENE_LOADING)).errorOccurred(longer);
		waitForText(app, SceneType.SCENE_LOADING, longer);
		back(app);
		// With the password still wrong, the update check gives null.
		assertNull(DeferredGameManager.lookForUpdates());

		// Restores the password before newTurnForApp logs in as the app's account.
		Settings.getInstance().setAccountPassword(account[1]);
		OnlineTestSupport.newTurnForApp(new Player(server, account, ""), new Player(server, "Bob"));
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
		app.tapMenuItem(MenuType.Deferred_Games);
		waitForText(app, SceneType.SCENE_DEFERRED_GAMES_LIST, "Your turn");
		app.tap(child((Entity) app.activity.getScene(SceneType.SCENE_DEFERRED_GAMES_LIST), ButtonSprite.class, 1));
		waitForScene(app, SceneType.SCENE_GAME);
		// Stopping the server during a game must bring up the connection notice in the HUD.
		server.stop();
		AppDriver.waitUntil("the notice", () -> texts(app.activity.gameHud).contains("Serverconnection closed"));
	}
}
