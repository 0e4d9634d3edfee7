/*
 * Tests the rules of play directly on the activity's game scene. board lays out a position with
 * GameScene.reset and wires a new Gamelogic to it as a MultiPlayer game with red starting. Red's
 * moves then come through blockClicked and the opponent's through blockPlaced, and each outcome is
 * read from isGameRunning, the count of winning stones and the HUD popup's tile. Further tests set
 * the clock's private fields by reflection to check its format, check the scene's click filter and
 * check ArrayList2d's borders.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.GameScene;

/**
 * Rules the local games rest on: win detection (normal and pro mode, as online games use it), the
 * clock, the click filter and the board's borders.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends OfflineAppTest {
	private GameScene scene;
	/**
	 * Replaced by each call to board, so a test's later calls act on its latest board.
	 */
	private Gamelogic logic;

	@Before
	public void gameScene() {
		scene = app.activity.gameScene;
	}

	/** A board with the given red and white stones and empty cells; red (the local side) started. */
	private void board(final boolean pro, final int[][] red, final int[][] white, final int[]... empty) {
		// The red, white and empty cells are listed in that order, so reset receives all of them
		// in one list.
		final List<Pair<Vector2i, Block.Status>> blocks = new ArrayList<>();
		for (final int[] c : red) {
			blocks.add(new Pair<>(new Vector2i(c[0], c[1]), Block.Status.PlayerA));
		}
		for (final int[] c : white) {
			blocks.add(new Pair<>(new Vector2i(c[0], c[1]), Block.Status.PlayerB));
		}
		for (final int[] c : empty) {
			blocks.add(new Pair<>(new Vector2i(c[0], c[1]), Block.Status.Empty));
		}
		scene.clearGameListener();
		scene.reset(blocks);
		// The proxy returns null for every listener call, so a listener method with a primitive
		// return type would throw NullPointerException if Gamelogic called it.
		final GameLogicListener opponent = (GameLogicListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameLogicListener.class }, (proxy, method, args) -> null);
		logic = new Gamelogic(scene, Gamelogic.GameType.MultiPlayer, opponent, pro);
		logic.startGame();
		// startGame runs before setFirstPlayer(true), which makes red the starter.
		logic.setFirstPlayer(true);
	}

	/**
	 * Builds a normal-mode board with the clicked cell listed empty, lets red click it, and
	 * reports whether the game stopped.
	 */
	private boolean redWinsWith(final int[][] red, final int[][] white, final int x, final int y) {
		board(false, red, white, new int[] { x, y });
		logic.blockClicked(x, y);
		return !scene.isGameRunning();
	}

	/**
	 * Checks that the popup shows, then returns its second child's tile. The tests read 2 as
	 * victory and 3 as defeat.
	 */
	private int popupTile() {
		final Entity popup = (Entity) app.activity.gameHud.popupSprite;
		assertTrue(popup.isVisible());
		return ((TiledSprite) popup.getChildByIndex(1)).getCurrentTileIndex();
	}

	@Test
	public void fiveInARowWinsOnEveryAxis() {
		final int[][] none = {};
		// Red at -2, -1, 1 and 2 on row 0, plus the click at 0/0, makes five in a row.
		assertTrue(redWinsWith(new int[][] { { -2, 0 }, { -1, 0 }, { 1, 0 }, { 2, 0 } }, none, 0, 0));
		assertEquals(5, app.count(Block.Status.PlayerAwin));
		assertEquals(2, popupTile()); // victory
		// A win reported as the marked status PlayerBwin, with an empty list of stones, switches
		// the popup to defeat.
		logic.onGameWon(Block.Status.PlayerBwin, new ArrayList<>()); // an online win given as the marked status
		assertEquals(3, popupTile()); // defeat
		assertTrue(redWinsWith(new int[][] { { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 } }, none, 0, 0));
		assertTrue(redWinsWith(new int[][] { { -1, -1 }, { 1, 1 }, { 2, 2 }, { 3, 3 } }, none, 0, 0));
		// The click at 0/0 completes the anti-diagonal from -3/3 to 1/-1.
		assertTrue(redWinsWith(new int[][] { { -3, 3 }, { -2, 2 }, { -1, 1 }, { 1, -1 } }, none, 0, 0));
		// The click at 0/0 next to 1/0 through 5/0 makes six in a row, which still counts as a
		// win.
		assertTrue(redWinsWith(new int[][] { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 } }, none, 0, 0)); // six
		assertFalse(redWinsWith(new int[][] { { 1, 0 }, { 2, 0 }, { 3, 0 } }, none, 0, 0)); // four
		// White at 3/3 splits the diagonal into 0/0 to 2/2 (three stones) and 4/4 to 5/5 (two), so
		// neither part reaches five.
		assertFalse(redWinsWith(new int[][] { { 1, 1 }, { 2, 2 }, { 4, 4 }, { 5, 5 } }, new int[][] { { 3, 3 } }, 0, 0));
		// Around 0/0 the longest line is three stones (horizontal or diagonal), so the game goes
		// on.
		assertFalse(redWinsWith(new int[][] { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 1, 1 }, { -1, -1 } }, none, 0, 0));

		// Red clicks 0/5 and the opponent places 0/0, which joins white's stones at 1/0 to 4/0
		// into five. The game ends in defeat.
		board(false, new int[][] { { 5, 5 } }, new int[][] { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 } }, new int[] { 0, 0 }, new int[] { 0, 5 });
		logic.blockClicked(0, 5);
		logic.blockPlaced(0, 0);
		assertFalse(scene.isGameRunning());
		assertEquals(5, app.count(Block.Status.PlayerBwin));
		assertEquals(3, popupTile()); // defeat
	}

	@Test
	public void proModeTheStartersRowWinsOnlyAfterTheOpponentsNextMove() {
		final int[][] row = { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 } };
		board(true, row, new int[][] {}, new int[] { 0, 0 }, new int[] { 0, 5 });
		// In pro mode the starter's five at 0/0 does not end the game yet.
		logic.blockClicked(0, 0);
		assertTrue(scene.isGameRunning());
		// The game ends only after the opponent's next move, at 0/5, and red's row is the win.
		logic.blockPlaced(0, 5);
		assertFalse(scene.isGameRunning());
		assertEquals(2, popupTile()); // victory

		// The roles are swapped: white holds the row and red only the stone at 0/5.
		board(true, new int[][] { { 0, 5 } }, row, new int[] { 0, 0 }, new int[] { 5, 5 });
		logic.blockClicked(5, 5);
		logic.blockPlaced(0, 0); // the opponent did not start: its row wins at once
		assertFalse(scene.isGameRunning());
		assertEquals(3, popupTile()); // defeat

		// offline, the AI (white) starting: its row wins after red's next move, red's row at once
		board(true, new int[][] { { 0, 5 } }, row, new int[] { 0, 0 }, new int[] { 5, 5 });
		// The same board is switched to single player with white starting. The AI's row completed
		// at 0/0 must then wait until red moves at 5/5.
		logic.setGameType(Gamelogic.GameType.SinglePlayer);
		logic.setFirstPlayer(false);
		logic.blockPlaced(0, 0);
		assertTrue(scene.isGameRunning());
		logic.blockClicked(5, 5);
		assertFalse(scene.isGameRunning());
		assertEquals(3, popupTile()); // defeat
		// Red holds the row but did not start. After the AI's move at 5/5, red's click at 0/0 ends
		// the game at once.
		board(true, row, new int[][] { { 0, 5 } }, new int[] { 0, 0 }, new int[] { 5, 5 });
		logic.setGameType(Gamelogic.GameType.SinglePlayer);
		logic.setFirstPlayer(false);
		logic.blockPlaced(5, 5);
		logic.blockClicked(0, 0);
		assertFalse(scene.isGameRunning());
		assertEquals(2, popupTile()); // victory
	}

	/**
	 * Writes a long into the named private field of the HUD's clock.
	 */
	private void setClock(final String field, final long value) throws ReflectiveOperationException {
		final Field f = ClockSprite.class.getDeclaredField(field);
		f.setAccessible(true);
		f.setLong(app.activity.gameHud.clock, value);
	}

	@Test
	public void clockShowsMinutesAndHours() throws Exception {
		app.startLocalGame(MenuType.Partygame);
		AppDriver.waitUntil("00:0x", () -> app.activity.gameHud.clock.getText().toString().matches("00:0[0-9]"));
		// 65000 ms is 1 min 5 s, shown as 01:05. The pattern also accepts seconds up to 09 for
		// time that passes while waiting.
		setClock("gameStartTime", System.currentTimeMillis() - 65000);
		setClock("lastTimeUpdate", 0);
		AppDriver.waitUntil("01:05", () -> app.activity.gameHud.clock.getText().toString().matches("01:0[5-9]"));
		// 3725000 ms is 3725 s, or 1 h 2 min 5 s (3600 + 120 + 5). It is shown as 1:02:05, with
		// the hour unpadded.
		setClock("gameStartTime", System.currentTimeMillis() - 3725000);
		setClock("lastTimeUpdate", 0);
		AppDriver.waitUntil("1:02:05", () -> app.activity.gameHud.clock.getText().toString().matches("1:02:0[5-9]"));
	}

	@Test
	public void aSecondClickWithin400msIsDropped() {
		app.startLocalGame(MenuType.Partygame);
		final Vector2i u = app.freeSide();
		final Block first = scene.getBlockList().get(u.x, u.y);
		// The first click places red on the free cell. The second click, at twice that offset,
		// comes at once and is dropped.
		scene.blockClicked(first);
		final Block second = scene.getBlockList().get(2 * u.x, 2 * u.y);
		scene.blockClicked(second);
		assertEquals(Block.Status.PlayerA, first.getStatus());
		assertEquals(Block.Status.Empty, second.getStatus());
		// After 450 ms the 400 ms window has passed, so the same click places white.
		AppDriver.run(450);
		scene.blockClicked(second);
		assertEquals(Block.Status.PlayerB, second.getStatus());
	}

	@Test
	public void bordersOfTheBoard() {
		final ArrayList2d<Block> board = new ArrayList2d<>();
		// An empty ArrayList2d reports all four borders as 0.
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, board.getBorders());
		board.add(2, 3, null);
		board.add(-1, 5, null);
		board.add(-4, -2, null);
		// For cells at 2/3, -1/5 and -4/-2 the borders are min x -4, max x 2, max y 5 and min y
		// -2, in that order.
		assertArrayEquals(new int[] { -4, 2, 5, -2 }, board.getBorders());
	}
}
