/*
 * Plays a whole single-player game through the app. It starts the game from the menu, then a
 * simple built-in player taps cells until the game stops. It then checks the winner's stones, the
 * HUD status and score, the result popup and the result the web server received. Finally it
 * restarts and checks that the AI opens the next game. choose picks each tap from a copy of the
 * board, keeping only empty cells well inside the screen, and ranks them with score, which reads
 * cells through is. The loop waits for the player's stone and the AI's reply before choosing
 * again.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;

/**
 * Job 3: a single-player game against the AI from the main menu, the result at the web server,
 * and the restart after which the AI opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerJobTest extends ServerAppTest {
	/**
	 * Column, row and the two diagonals. score walks each one both ways, so the opposite
	 * directions are not listed.
	 */
	private static final int[][] AXES = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
	@Test
	public void singlePlayerAgainstTheAi() throws Exception {
		// A new single-player game gives the player the origin cell, as the first assertion
		// checks.
		app.startLocalGame(MenuType.Singleplayer);
		final ArrayList2d<Block> board = app.activity.gameScene.getBlockList();
		assertEquals(Block.Status.PlayerA, board.get(0, 0).getStatus());
		assertEquals("Your turn", app.hudText("statusText"));

		// The game ends when isGameRunning turns false. The 30-move cap turns a game that never
		// ends into a failed assertion instead of a hang.
		for (int moves = 0; app.activity.isGameRunning(); moves++) {
			assertTrue("no five after " + moves + " moves", moves < 30);
			final Block cell = choose(board);
			// The AI's stones are counted before the tap, so the wait below can spot exactly one
			// new AI stone.
			final int aiStones = app.count(Block.Status.PlayerB);
			app.tapCell(cell.getLocation().x, cell.getLocation().y);
			AppDriver.waitUntil("stone placed", () -> cell.getStatus() != Block.Status.Empty);
			// The wait ends on game over, where a finishing stone gets no answer. Otherwise it
			// ends on one more AI stone with the status back at "Your turn".
			AppDriver.waitUntil("AI answer", () -> !app.activity.isGameRunning()
					|| app.count(Block.Status.PlayerB) == aiStones + 1 && app.hudText("statusText").equals("Your turn"));
		}
		// Stones of a finished row switch to the win status, so five or more PlayerAwin stones
		// mean the player won.
		final boolean won = app.count(Block.Status.PlayerAwin) >= 5;
		// If the player won, the AI must have no winning stones. If it lost, it must have at least
		// five; the min clamps a longer row to 5.
		assertEquals(won ? 0 : 5, Math.min(5, app.count(Block.Status.PlayerBwin)));
		AppDriver.waitUntil("Game is over", () -> app.hudText("statusText").equals("Game is over"));
		// The AI's thread sets the status before it counts the win, so the score may follow a moment later.
		AppDriver.waitUntil("score " + (won ? "1 : 0" : "0 : 1"), () -> app.hudText("scoreText").equals(won ? "1 : 0" : "0 : 1"));
		final Entity popup = (Entity) app.activity.gameHud.popupSprite;
		assertTrue(popup.isVisible());
		// The popup's second child shows tile 2 for a win and 3 for a loss.
		assertEquals(won ? 2 : 3, ((TiledSprite) popup.getChildByIndex(1)).getCurrentTileIndex()); // victory, defeat
		AppDriver.waitUntil("result at the web server", () -> server.getSubmittedResults().size() == 1);
		final Map<String, String> result = server.getSubmittedResults().get(0);
		assertEquals(won ? "PlayerA" : "PlayerB", result.get("winner"));
		assertEquals("SinglePlayer", result.get("gameType"));

		// Waits at most ten seconds for an empty task on the AI's executor before the restart is
		// tapped.
		Gamelogic.kiExec.submit(() -> { }).get(10, TimeUnit.SECONDS); // the AI's answer to the last stone has given up
		// The first ButtonSprite under the HUD is the restart button.
		app.tap(AppDriver.child(app.activity.gameHud, ButtonSprite.class, 1));
		AppDriver.waitUntil("AI's turn", () -> app.hudText("statusText").equals("Opponents turn"));
		// After the restart the origin is the AI's. Two AI stones and one of the player's must be
		// on the board before the turn comes back to the player.
		AppDriver.waitUntil("AI opens", () -> app.count(Block.Status.PlayerB) == 2 && app.hudText("statusText").equals("Your turn"));
		assertEquals(Block.Status.PlayerB, app.activity.gameScene.getBlockList().get(0, 0).getStatus());
		assertEquals(1, app.count(Block.Status.PlayerA));
	}

	/**
	 * A plain player for the test: a cell that completes five, else the visible cell with the best
	 * open windows of five, avoiding runs of three that the AI blocks.
	 */
	private Block choose(final ArrayList2d<Block> board) {
		// With bestScore at -1, a visible empty cell scoring 0 still wins. The method returns null
		// only when no empty cell is on screen.
		Block best = null;
		double bestScore = -1;
		final List<Block> cells = new java.util.ArrayList<>();
		// The cells are copied under the board's lock, since the AI's thread may change the board.
		// Scoring then runs on the copy without holding the lock.
		synchronized (board) {
			for (final Block b : board) {
				cells.add(b);
			}
		}
		for (final Block b : cells) {
			final float[] c = app.cellOnCamera(b.getLocation().x, b.getLocation().y);
			// Only empty cells inside 5–95% of the display width and 12–85% of its height are
			// kept, so taps stay away from the screen edges.
			if (b.isEmpty() && c[0] > 0.05f * DisplayProperties.displayWidthF && c[0] < 0.95f * DisplayProperties.displayWidthF
					&& c[1] > 0.12f * DisplayProperties.displayHeightF && c[1] < 0.85f * DisplayProperties.displayHeightF) {
				final double score = score(board, b.getLocation().x, b.getLocation().y);
				if (score > bestScore) {
					bestScore = score;
					best = b;
				}
			}
		}
		return best;
	}

	/**
	 * Scores a cell by the player's stones around it. A move that makes five returns MAX_VALUE.
	 * Otherwise the score is the sum, over all four axes, of the five windows of five cells that
	 * contain the cell.
	 */
	private static double score(final ArrayList2d<Block> board, final int x, final int y) {
		double score = 0;
		boolean three = false;
		for (final int[] d : AXES) {
			// The run starts at 1 for the cell itself and grows in both directions while the
			// neighbours hold the player's stones.
			int run = 1;
			for (int s = -1; s <= 1; s += 2) {
				for (int i = 1; is(board, x + s * i * d[0], y + s * i * d[1], Block.Status.PlayerA); i++) {
					run++;
				}
			}
			if (run >= 5) {
				return Double.MAX_VALUE;
			}
			// Remembers if any axis would give a run of three or more, for the damping at the end.
			three |= run >= 3;
			// Window starts run from -4 to 0, so every window covers offset 0. For example, a
			// window with two player stones and two empty cells besides the cell gets own 3 and
			// free 2, scoring 10^3 × 3 = 3000.
			for (int start = -4; start <= 0; start++) {
				int own = 1, free = 0;
				boolean open = true;
				// The loop stops at the first AI stone. That window then scores 0, whatever own
				// and free have counted so far.
				for (int i = start; i < start + 5 && open; i++) {
					if (i != 0) {
						open = !is(board, x + i * d[0], y + i * d[1], Block.Status.PlayerB);
						own += is(board, x + i * d[0], y + i * d[1], Block.Status.PlayerA) ? 1 : 0;
						free += is(board, x + i * d[0], y + i * d[1], Block.Status.Empty) ? 1 : 0;
					}
				}
				score += open ? Math.pow(10, own) * (1 + free) : 0;
			}
		}
		// A cell that makes a run of three is damped tenfold, so it is picked only when no other
		// cell scores near it.
		return three ? score * 0.1 : score;
	}

	private static boolean is(final ArrayList2d<Block> board, final int x, final int y, final Block.Status status) {
		final Block b = board.get(x, y);
		// A cell the board does not hold gives null and counts as neither player's nor empty.
		// Windows that reach past the known cells therefore earn no free credit there.
		return b != null && b.getStatus() == status;
	}
}
