package org.zaldavik.connectFiveAndroid.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;

/** Job 14: a finished single player game reaches the web server and its rank list. */
@RunWith(RobolectricTestRunner.class)
public class RankJobTest extends ServerAppTest {
	private static final int[][] DIRS = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
	private static long cell(final int x, final int y) {
		return ((long) x << 32) | (y & 0xffffffffL);
	}

	/**
	 * What a stone of the player on (x, y) makes: 3 five, 2 an open four or two open threes (the AI
	 * blocks one row through the last stone only), -1 a lone row of three (blocked at once), else 0.
	 */
	private static int threat(final Map<Long, Block.Status> board, final int x, final int y) {
		int threes = 0;
		boolean four = false, lone = false;
		for (final int[] d : DIRS) {
			int run = 1, open = 0;
			for (int s = -1; s <= 1; s += 2) {
				int i = 1;
				while (board.get(cell(x + s * i * d[0], y + s * i * d[1])) == Block.Status.PlayerA) {
					i++;
					run++;
				}
				// a cell beside a row's end along a line or column exists once the stones are set
				final Block.Status end = board.get(cell(x + s * i * d[0], y + s * i * d[1]));
				open += end == Block.Status.Empty || end == null && d[0] * d[1] == 0 ? 1 : 0;
			}
			if (run >= 5) {
				return 3;
			}
			four |= run == 4 && open == 2;
			threes += run == 3 && open == 2 ? 1 : 0;
			lone |= run >= 3;
		}
		return four || threes >= 2 ? 2 : lone ? -1 : 0;
	}

	/**
	 * While the opponent leaves the cells: a row of three along a and one along the side s that
	 * cross in the fifth stone. Else the best threat now, else the quiet move that leaves
	 * the most threats for the next move.
	 */
	private static Block next(final ArrayList2d<Block> b) {
		final Map<Long, Block.Status> board = new HashMap<>();
		for (final Block k : b) {
			board.put(cell(k.getLocation().x, k.getLocation().y), k.getStatus());
		}
		Block best = null;
		int bestScore = Integer.MIN_VALUE;
		for (final Block k : b) {
			final int x = k.getLocation().x, y = k.getLocation().y;
			if (!k.isEmpty()) {
				continue;
			}
			int score = threat(board, x, y) * 100000;
			if (score == 0) {
				// open lines of five through the cell, by the player's stones in them
				for (final int[] d : DIRS) {
					for (int o = -4; o <= 0; o++) {
						int mine = 0;
						for (int i = o; i < o + 5 && mine >= 0; i++) {
							final Block.Status t = board.get(cell(x + i * d[0], y + i * d[1]));
							mine = t == Block.Status.PlayerB ? -1 : t == Block.Status.PlayerA ? mine + 1 : mine;
						}
						score += mine > 0 ? mine * mine : 0;
					}
				}
				final Map<Long, Block.Status> then = new HashMap<>(board);
				then.put(cell(x, y), Block.Status.PlayerA);
				for (final long n : new long[] { cell(x + 1, y), cell(x - 1, y), cell(x, y + 1), cell(x, y - 1) }) {
					then.putIfAbsent(n, Block.Status.Empty);
				}
				for (final Map.Entry<Long, Block.Status> e : then.entrySet()) {
					if (e.getValue() == Block.Status.Empty) {
						score += 1000 * Math.max(0, threat(then, (int) (e.getKey() >> 32), (int) (long) e.getKey()));
					}
				}
			}
			if (score > bestScore) {
				best = k;
				bestScore = score;
			}
		}
		return best;
	}

	/** The texts of the rank list bottom up, and the marked ones; true once the heading is on top of the rows. */
	public static boolean rows(final RankScene rank, final List<String> rows, final List<Text> marked) {
		rows.clear();
		marked.clear();
		for (int i = 0; i < rank.getChildCount(); i++) {
			final IEntity e = rank.getChildByIndex(i);
			if (e instanceof Text) {
				rows.add(((Text) e).getText().toString().trim());
				if (((Text) e).getEntityModifierCount() > 0) {
					marked.add((Text) e);
				}
			}
		}
		return !marked.isEmpty() && rows.get(rows.size() - 1).startsWith("Rank");
	}

	@Test
	public void finishedSinglePlayerGameIsRanked() throws Exception {
		// thirteen players ahead: the list shows the best ten, a gap, and the player two ranks around
		for (int i = 0; i < 13; i++) {
			ServerDriver.account("Ahead" + i, 2 + i);
		}
		final int before = server.getSubmittedResults().size();
		app.tapMenuItem(MenuType.Singleplayer);
		final GameScene game = app.activity.gameScene;
		for (int moves = 0; moves < 40 && server.getSubmittedResults().size() == before; moves++) {
			// the player starts the first game: the player's turn when both have as many stones
			AppDriver.waitUntil("the player's turn", () -> server.getSubmittedResults().size() > before
					|| app.count(Block.Status.PlayerB) > 0 && app.count(Block.Status.PlayerA) == app.count(Block.Status.PlayerB));
			if (server.getSubmittedResults().size() == before) {
				final int stones = app.count(Block.Status.PlayerA);
				final ArrayList2d<Block> b = game.getBlockList();
				final Block move;
				synchronized (b) {
					move = next(b);
				}
				game.blockClicked(move);
				AppDriver.waitUntil("the stone", () -> app.count(Block.Status.PlayerA) > stones || server.getSubmittedResults().size() > before);
			}
		}
		AppDriver.waitUntil("the result", () -> server.getSubmittedResults().size() > before);
		final Map<String, String> result = server.getSubmittedResults().get(before);
		assertEquals("SinglePlayer", result.get("gameType"));
		final boolean won = "PlayerA".equals(result.get("winner"));

		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitUntil("the main menu", () -> app.activity.getCurrentScene() instanceof MainMenu);
		app.tapMenuItem(MenuType.Multiplayer);
		AppDriver.waitUntil("the multiplayer menu", () -> app.activity.getCurrentScene() instanceof MultiplayerSubMenu);
		app.tapMenuItem(MenuType.Rank);
		final RankScene rank = (RankScene) app.activity.getScene(ManagedScene.SceneType.SCENE_RANK);
		final List<String> rows = new ArrayList<>();
		final List<Text> marked = new ArrayList<>();
		AppDriver.waitUntil("the rank list", () -> rows(rank, rows, marked) && app.activity.getCurrentScene() == rank);
		AppDriver.run(300);
		assertTrue(rows(rank, rows, marked));
		// bottom up: ranks 1 to 10, the gap, 12 and 13, the player; then the heading
		assertEquals(List.of("1", "10", "...", "12", "13", "14"), List.of(rows.get(0).split(" ")[0], rows.get(9).split(" ")[0], rows.get(10), rows.get(11).split(" ")[0], rows.get(12).split(" ")[0], rows.get(13).split(" ")[0]));
		assertEquals(1, marked.size());
		// "rank name wins looses points": the player's one game
		final String[] row = marked.get(0).getText().toString().trim().split(" +");
		assertEquals(won ? "14 1 0 3" : "14 0 1 1", String.join(" ", row[0], row[row.length - 3], row[row.length - 2], row[row.length - 1]));
		assertTrue(row[1].startsWith("Player"));
	}

	/** No rank list (the web server out of reach): the loading text gives way to the heading. */
	@Test
	public void noRankListShowsTheHeadingAlone() {
		System.setProperty("c5.web.url", "http://127.0.0.1:1/");
		app.open(MenuType.Multiplayer, ManagedScene.SceneType.SCENE_MENU_MULTIPLAYER);
		app.open(MenuType.Rank, ManagedScene.SceneType.SCENE_RANK);
		final RankScene rank = (RankScene) app.activity.getCurrentScene();
		final List<String> rows = new ArrayList<>();
		AppDriver.waitUntil("the heading alone", () -> {
			rows(rank, rows, new ArrayList<>());
			return rows.equals(List.of("Rank Alias       W   L   Points"));
		});
	}
}
