/*
 * Receives events from Gamelogic, such as marks, placed stones, wins, restarts, mode changes and
 * starting-player, game and player identifiers; setGameLogic supplies the instance.
 */
package org.zaldavik.connectFiveAndroid;

public interface GameLogicListener {
	void blockMarked(int x, int y);

	void changeGameMode(String mode);

	void sendStartBlock(Vector2i startBlock);

	void stonePlaced(int x, int y);

	void gameWon(Block.Status status);

	void gameRestarted();

	void gameStoped();


	void sendFirstPlayerMessage(boolean firstPlayer);

	void submitGameID(String gameID);

	void submitPlayerID(String playerID);

	void setGameLogic(Gamelogic gameLogic);


}
