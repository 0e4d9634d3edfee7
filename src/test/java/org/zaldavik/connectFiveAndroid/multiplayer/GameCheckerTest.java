/*
 * Tests NormalGameChecker and ProGameChecker, each built for rows of three, on small hand-made
 * boards. It then runs an in-app game to check that the single-player AI puts its stone on the
 * open end of a row. board and add build sparse boards of Blocks keyed by location. row prints a
 * found row as "x,y" pairs, so whole rows compare as strings.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Block.Status;
import org.zaldavik.connectFiveAndroid.GameListener;
import org.zaldavik.connectFiveAndroid.Gamelogic.Orientation;
import org.zaldavik.connectFiveAndroid.OfflineAppTest;
import org.zaldavik.connectFiveAndroid.Vector2i;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.GameScene;

/**
 * The AI's row checkers (rows of three, which the AI blocks at their ends) and its blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCheckerTest extends OfflineAppTest { // blocks need the loaded textures
	/**
	 * Coordinates come as flat pairs, so board(A, 0,0, 1,0) places stones at (0,0) and (1,0). An
	 * odd count throws at xy[i + 1].
	 */
	private static ArrayList2d<Block> board(final Status status, final int... xy) {
		final ArrayList2d<Block> board = new ArrayList2d<>();
		for (int i = 0; i < xy.length; i += 2) {
			add(board, status, xy[i], xy[i + 1]);
		}
		return board;
	}

	private static void add(final ArrayList2d<Block> board, final Status status, final int x, final int y) {
		final Block b = new Block(x, y);
		b.setStatus(status);
		board.add(b.getLocation(), b);
	}

	/**
	 * Gives, for example, "0,0 1,0 2,0". The trim drops the trailing space.
	 */
	private static String row(final List<Vector2i> row) {
		final StringBuilder b = new StringBuilder();
		for (final Vector2i v : row) {
			b.append(v.x).append(',').append(v.y).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void normalCheckerFindsTheLongestRowOfThree() {
		final NormalGameChecker checker = new NormalGameChecker(3);
		// The gap at 2,0 leaves only two stones in a row.
		assertEquals(Orientation.noDirection, checker.checkGame(0, 0, board(Status.PlayerA, 0, 0, 1, 0, 3, 0)));
		final ArrayList2d<Block> board = board(Status.PlayerA, 0, 0, 1, 0, 2, 0);
		assertEquals(Orientation.East, checker.checkGame(1, 0, board));
		assertEquals("0,0 1,0 2,0", row(checker.getWinningRow(1, 0, Orientation.East, Status.PlayerA, board)));
		add(board, Status.PlayerA, 1, 1);
		add(board, Status.PlayerA, 1, -1);
		add(board, Status.PlayerA, 1, -2);
		// A column of four through 1,0 is chosen over the row of three through the same cell.
		assertEquals(Orientation.South, checker.checkGame(1, 0, board)); // four beats three
		assertEquals("1,1 1,0 1,-1 1,-2", row(checker.getWinningRow(1, 0, Orientation.South, Status.PlayerA, board)));
		assertEquals(Orientation.NorthEast, checker.checkGame(0, 0, board(Status.PlayerA, -1, -1, 0, 0, 1, 1)));
		assertEquals(Orientation.SouthEast, checker.checkGame(0, 0, board(Status.PlayerA, -1, 1, 0, 0, 1, -1)));
		// 0,0 and 2,0 are PlayerB while 1,0 is PlayerA, so no three stones of one kind line up
		// from 0,0.
		final ArrayList2d<Block> broken = board(Status.PlayerB, 0, 0, 2, 0);
		add(broken, Status.PlayerA, 1, 0);
		assertEquals(Orientation.noDirection, checker.checkGame(0, 0, broken));
	}

	@Test
	public void proCheckerCountsARowOnlyOncePerAxis() {
		final ProGameChecker checker = new ProGameChecker(3);
		// Two stones are one short of the length of three.
		assertEquals(Orientation.noDirection, checker.checkGame(0, 0, board(Status.PlayerA, 0, 0, 1, 0)));
		final ArrayList2d<Block> board = board(Status.PlayerA, 1, 0, 2, 0);
		add(board, Status.PlayerAwin, 0, 0); // a stone of an earlier row counts
		assertEquals(Orientation.East, checker.checkGame(1, 0, board));
		// The row is listed from 2,0 back to the asked cell 0,0.
		assertEquals("2,0 1,0 0,0", row(checker.getWinningRow(0, 0, Orientation.East, Status.PlayerA, board)));
		// The same row seen from 2,0 is not reported again, so the checker keeps found rows
		// between calls.
		assertEquals(Orientation.noDirection, checker.checkGame(2, 0, board));
		add(board, Status.PlayerA, 2, 1);
		add(board, Status.PlayerA, 2, 2);
		// A new column of three through 2,0 lies on another axis, so it is still found.
		assertEquals(Orientation.South, checker.checkGame(2, 0, board)); // the column through 2,0 still counts
	}

	@Test
	public void aiBlocksTheEndsOfARow() {
		app.startLocalGame(MenuType.Singleplayer);
		final GameScene scene = app.activity.gameScene;
		final List<Pair<Vector2i, Status>> blocks = new ArrayList<>();
		blocks.add(new Pair<>(new Vector2i(0, 0), Status.PlayerA));
		blocks.add(new Pair<>(new Vector2i(1, 0), Status.PlayerA));
		blocks.add(new Pair<>(new Vector2i(-1, 0), Status.Empty));
		blocks.add(new Pair<>(new Vector2i(2, 0), Status.Empty));
		// Replaces the board with the player's two stones at 0,0 and 1,0 and two empty cells at
		// their ends.
		scene.reset(blocks);
		final GameListener logic = scene.gameListenerList.get(0);
		// Clicks go straight to the game logic, skipping touch handling. The player's stone at 2,0
		// makes three, and the AI must take the west end at -1,0.
		logic.blockClicked(2, 0);
		AppDriver.waitUntil("west end blocked", () -> scene.getBlockList().get(-1, 0).getStatus() == Status.PlayerB);
		// The next click is sent only once the turn is back with the player.
		AppDriver.waitUntil("Your turn", () -> app.hudText("statusText").equals("Your turn"));
		// The row now runs from 0,0 to 3,0 with its west end blocked, so the AI must take 4,0.
		logic.blockClicked(3, 0);
		AppDriver.waitUntil("east end blocked", () -> scene.getBlockList().get(4, 0).getStatus() == Status.PlayerB);
	}
}
