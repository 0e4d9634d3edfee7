package org.zaldavik.connectFiveAndroid.webInteraction;

import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Gamelogic;

/**
 * One finished game, seen from the local player (PlayerA, "red"): the winner, the stones each side
 * placed, the rules, the duration in ms, whether the local player started, the game type, the
 * opponent's and the game's id, the moves ("x,y;" each) and the count of thwarted rows.
 */
public class GameResult {
	private final Block.Status winner;
	private final int redBlocks, whiteBlocks, vereitelungCount;
	private final boolean proMode, startedGame;
	private final long duration;
	private final Gamelogic.GameType gameType;
	private final String opponentID, gameID, replay;

	public GameResult(Block.Status winner, int redBlocks, int whiteBlocks, boolean proMode, long duration,
			boolean startedGame, Gamelogic.GameType gameType, String opponentID, String gameID, String replay,
			int vereitelungCount) {
		this.winner = winner;
		this.redBlocks = redBlocks;
		this.whiteBlocks = whiteBlocks;
		this.proMode = proMode;
		this.duration = duration;
		this.startedGame = startedGame;
		this.gameType = gameType;
		this.opponentID = opponentID;
		this.gameID = gameID;
		this.replay = replay;
		this.vereitelungCount = vereitelungCount;
	}

	public Block.Status getWinner() { return winner; }
	public int getRedBlocks() { return redBlocks; }
	public int getWhiteBlocks() { return whiteBlocks; }
	public boolean isProMode() { return proMode; }
	public long getDuration() { return duration; }
	public boolean isStartedGame() { return startedGame; }
	public Gamelogic.GameType getGameType() { return gameType; }
	public String getOpponentID() { return opponentID; }
	public String getGameID() { return gameID; }
	public String getReplay() { return replay; }
	public int getVereitelungCount() { return vereitelungCount; }
}
