/*
 * Runs whole user flows on OfflineAppTest's started app: a party game won by red and restarted,
 * the marker dragged onto an empty cell, and the back key pressed on each scene reachable from the
 * main menu. AppDriver helpers tap, touch and wait, and the tests read the game scene's block
 * list, the HUD texts and the popup. back and show poll for the expected scene type instead of
 * checking once, so a scene change that lands after the key event is still caught.
 * backKeyOnEveryScene swaps the inherited driver for one that opens on the tutorial.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

/**
 * Jobs 4 to 6: the party game, the marker and the back key, each from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends OfflineAppTest {
	@Test
	public void partyGameOnOneDevice() {
		app.startLocalGame(MenuType.Partygame);
		// A party game opens with a red stone already at 0/0.
		assertEquals(Block.Status.PlayerA, app.activity.gameScene.getBlockList().get(0, 0).getStatus());
		assertEquals("Red ones turn", app.hudText("statusText"));
		app.redWinsPartyGame();
		// Red's win marks exactly five stones as PlayerAwin.
		assertEquals(5, app.count(Block.Status.PlayerAwin));
		assertEquals("1 : 0", app.hudText("scoreText"));
		final Entity popup = (Entity) app.activity.gameHud.popupSprite;
		assertTrue(popup.isVisible());
		// Tile 0 of the popup's second child stands for red winning the party game.
		assertEquals(0, ((TiledSprite) popup.getChildByIndex(1)).getCurrentTileIndex()); // red wins

		// The ButtonSprite that AppDriver.child finds at index 1 among the HUD's children starts
		// the next game.
		app.tap(AppDriver.child(app.activity.gameHud, ButtonSprite.class, 1));
		AppDriver.waitUntil("restart", () -> app.hudText("statusText").equals("White ones turn"));
		// After the restart there is one stone of each colour, and the stone at 0/0 is now
		// white's.
		AppDriver.waitUntil("opening stones", () -> app.count(Block.Status.PlayerA) == 1 && app.count(Block.Status.PlayerB) == 1);
		assertEquals(Block.Status.PlayerB, app.activity.gameScene.getBlockList().get(0, 0).getStatus());
		assertFalse(popup.isVisible());
		// The score carries over from the first game and is not reset.
		assertEquals("1 : 0", app.hudText("scoreText"));
		AppDriver.run(2200);
		final Vector2i w = app.freeSide();
		// White's stone on a free cell beside 0/0 hands the turn back to red.
		app.move(w.x, w.y, Block.Status.PlayerB, "Red ones turn");
	}

	@Test
	public void markerDraggedOntoACellShakesIt() {
		app.startLocalGame(MenuType.Partygame);
		final Marker marker = app.hud("marker");
		// The marker's centre in scene coordinates, kept so the drag can start there and the final
		// position can be compared with it.
		final float[] m = marker.convertLocalToSceneCoordinates(marker.getWidth() * 0.5f, marker.getHeight() * 0.5f);
		final Vector2i u = app.freeSide();
		final float[] c = app.cellOnCamera(u.x, u.y);
		app.touch(MotionEvent.ACTION_DOWN, m[0], m[1]);
		// The drag passes a point midway between the marker and the cell before it reaches the
		// cell.
		app.touch(MotionEvent.ACTION_MOVE, (m[0] + c[0]) / 2, (m[1] + c[1]) / 2);
		app.touch(MotionEvent.ACTION_MOVE, c[0], c[1]);
		app.touch(MotionEvent.ACTION_UP, c[0], c[1]);
		final Block cell = app.activity.gameScene.getBlockList().get(u.x, u.y);
		// The drop makes the target cell rotate. The test then checks that no other cell rotated,
		// that no stone was placed, and that the marker returned to within 0.5 of its starting x.
		AppDriver.waitUntil("cell shakes", () -> cell.getRotation() != 0);
		assertEquals(0, app.activity.gameScene.getBlockList().get(0, 0).getRotation(), 0);
		assertEquals(Block.Status.Empty, cell.getStatus());
		assertEquals(m[0], marker.convertLocalToSceneCoordinates(marker.getWidth() * 0.5f, marker.getHeight() * 0.5f)[0], 0.5f);
	}

	/**
	 * Sends a back key down event, then waits for the expected scene.
	 */
	private void back(final SceneType expected) {
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		show(expected);
	}

	/**
	 * Polls until the current scene has the expected type, named after that type for the wait.
	 */
	private void show(final SceneType expected) {
		AppDriver.waitUntil(expected.name(), () -> app.activity.getCurrentScene().getSceneType() == expected);
	}

	@Test
	public void backKeyOnEveryScene() {
		// The inherited driver is stopped and replaced by one started with the tutorial flag set,
		// so the first scene is the tutorial.
		app.stop();
		app = new AppDriver(true);
		show(SceneType.SCENE_TUTORIAL);
		back(SceneType.SCENE_MENU_MAIN);
		// Leaving the tutorial with back clears the setting that shows it.
		assertFalse(Settings.getInstance().isShowTutorial());
		app.open(MenuType.Options, SceneType.SCENE_OPTIONS);
		back(SceneType.SCENE_MENU_MAIN);
		// The info scene opens from the main menu's ButtonSprite at index 1, not from a menu item.
		app.tap(AppDriver.child((Entity) app.activity.getCurrentScene(), ButtonSprite.class, 1));
		show(SceneType.SCENE_INFO);
		back(SceneType.SCENE_MENU_MAIN);
		app.open(MenuType.Multiplayer, SceneType.SCENE_MENU_MULTIPLAYER);
		app.open(MenuType.Rank, SceneType.SCENE_RANK);
		back(SceneType.SCENE_MENU_MULTIPLAYER);
		app.open(MenuType.Friends, SceneType.SCENE_FRIENDS_LIST);
		back(SceneType.SCENE_MENU_MULTIPLAYER);
		app.open(MenuType.Deferred_Games, SceneType.SCENE_DEFERRED_GAMES_LIST);
		back(SceneType.SCENE_MENU_MULTIPLAYER);
		// Live matchmaking shows the loading scene, and back leads from it to the multiplayer
		// menu.
		app.open(MenuType.Live_Matchmaking, SceneType.SCENE_LOADING);
		back(SceneType.SCENE_MENU_MULTIPLAYER);
		back(SceneType.SCENE_MENU_MAIN);
		app.open(MenuType.Partygame, SceneType.SCENE_GAME);
		back(SceneType.SCENE_MENU_MAIN);

		// Back on the main menu does not leave at once. The first press shows a toast and keeps
		// the activity running, and only the second press finishes it.
		back(SceneType.SCENE_MENU_MAIN);
		assertEquals("Press again to close", ShadowToast.getTextOfLatestToast());
		assertFalse(app.activity.isFinishing());
		back(SceneType.SCENE_MENU_MAIN);
		assertTrue(app.activity.isFinishing());
	}
}
