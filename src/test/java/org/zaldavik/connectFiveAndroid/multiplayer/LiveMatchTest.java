package org.zaldavik.connectFiveAndroid.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldavik.connectFiveAndroid.AppDriver.child;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.back;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.texts;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.waitForScene;
import static org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.waitForText;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Marker;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.Player;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

@RunWith(RobolectricTestRunner.class)
public class LiveMatchTest extends ServerAppTest {
	/**
	 * Searches every text in the HUD's entity tree.
	 */
	private boolean hudShows(final String text) {
		return texts(app.activity.gameHud).contains(text);
	}

	/**
	 * Returns null for a cell the board does not hold, so callers check for null first.
	 */
	private Block block(final int x, final int y) {
		return app.activity.gameScene.getBlockList().get(x, y);
	}

	/** The app against a second player, who waits first and so is the master. */
	@Test
	public void liveMatchWithChatMarksWinAndLeave() throws Exception {
		final Player bob = new Player(server, "Bob");
		bob.await("welcome");
		bob.send("join~normal");
		bob.send("getUpdate");
		// Waits for the answer to getUpdate, so Bob's join has been handled before the app joins.
		bob.await("updateAnswer");

		app.tapMenuItem(MenuType.Multiplayer);
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
		app.tapMenuItem(MenuType.Live_Matchmaking);
		bob.await("master");
		bob.await("startGame");
		// With firstPlayer~1 from Bob, the app's board shows its own stone at the origin and Bob's
		// at 1,0.
		bob.send("firstPlayer~1");
		bob.send("startBlock~1~0~");
		AppDriver.waitUntil("the opening", () -> app.activity.getCurrentScene().getSceneType() == SceneType.SCENE_GAME
				&& block(0, 0).getStatus() == Block.Status.PlayerA && block(1, 0) != null && block(1, 0).getStatus() == Block.Status.PlayerB);

		// chat both ways; a "~" in a line travels encoded
		bob.send("chat~Hi%DeliMitEr%there");
		// Bob's %DeliMitEr% reaches the HUD as "~".
		AppDriver.waitUntil("Bob's chat line", () -> hudShows("Hi~there"));
		// The HUD's second ButtonSprite opens the chat dialog.
		app.tap(child(app.activity.gameHud, ButtonSprite.class, 2));
		final AlertDialog chat = ServerDriver.dialog(null);
		((EditText) shadowOf(chat).getView()).setText("Hello ~ Bob");
		chat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The app sends the "~" typed in the dialog encoded as %DeliMitEr%.
		assertEquals("chat~Hello %DeliMitEr% Bob", bob.await("chat"));

		// the marker dragged onto Bob's stone
		final Marker marker = child(app.activity.gameHud, Marker.class, 1);
		// The drag starts at the marker's centre in scene coordinates and ends on cell 1,0.
		final float[] from = marker.convertLocalToSceneCoordinates(marker.getWidth() * 0.5f, marker.getHeight() * 0.5f);
		final float[] to = app.cellOnCamera(1, 0);
		app.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		app.touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		app.touch(MotionEvent.ACTION_UP, to[0], to[1]);
		assertEquals("markBlock~1~0~", bob.await("markBlock"));

		// five in a column for the app, Bob's stones beside it
		for (int y = -1; y >= -4; y--) {
			OnlineTestSupport.placeStone(app, 0, y);
			assertEquals("placeStone~0~" + y, bob.await("placeStone"));
			if (y > -4) {
				// by is a final copy of the coordinate for the lambda.
				final int by = -y;
				bob.send("placeStone~1~" + by);
				AppDriver.waitUntil("Bob's stone", () -> block(1, by) != null && block(1, by).getStatus() == Block.Status.PlayerB);
			}
		}
		AppDriver.waitUntil("the win", () -> hudShows("1 : 0") && block(0, -4).getStatus() == Block.Status.PlayerAwin);
		// Bob's mark shakes the stone here
		bob.send("markBlock~0~0~");
		// The mark shows as an entity modifier running on the origin's block.
		AppDriver.waitUntil("the mark", () -> block(0, 0).getEntityModifierCount() > 0);

		// leaving asks first; the opponent is told
		back(app);
		final AlertDialog leave = ServerDriver.dialog(null);
		// Back opens a new dialog, and the game scene stays until the leave is confirmed.
		assertTrue(leave != chat);
		assertEquals(SceneType.SCENE_GAME, app.activity.getCurrentScene().getSceneType());
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("leave", bob.await("leave"));
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
		bob.close();
	}

	/** The app waits first and so is the master: it picks who starts and the opening; an opponent who leaves is shown. */
	@Test
	public void masterSendsTheOpeningAndSeesTheOpponentLeave() throws Exception {
		app.tapMenuItem(MenuType.Multiplayer);
		waitForScene(app, SceneType.SCENE_MENU_MULTIPLAYER);
		app.tapMenuItem(MenuType.Live_Matchmaking);
		waitForText(app, SceneType.SCENE_LOADING, "Waiting for Opponent");
		// Gives the app's wait time to reach the server before Bob joins, so the app is the one
		// that waited first.
		AppDriver.run(2000);
		final Player bob = new Player(server, "Bob");
		bob.send("join~normal");
		bob.await("slave");
		// Bob's colour on the app's board follows the firstPlayer value: PlayerB with "1", PlayerA
		// otherwise.
		final Block.Status bobs = bob.await("firstPlayer~").equals("firstPlayer~1") ? Block.Status.PlayerB : Block.Status.PlayerA;
		final String[] opening = bob.await("startBlock~").split("~");
		// The origin must hold Bob's colour and the startBlock cell the other colour.
		AppDriver.waitUntil("the opening", () -> block(0, 0).getStatus() == bobs && block(Integer.parseInt(opening[1]), Integer.parseInt(opening[2])) != null
				&& block(Integer.parseInt(opening[1]), Integer.parseInt(opening[2])).getStatus() == (bobs == Block.Status.PlayerB ? Block.Status.PlayerA : Block.Status.PlayerB));
		bob.close();
		// Closing Bob's socket must bring up the HUD notice.
		AppDriver.waitUntil("the notice", () -> hudShows("Opponent left!"));
	}
}
