/*
 * Callbacks the board scene sends out for cell taps, marks, restarts and closing.
 */
package org.zaldavik.connectFiveAndroid;

public interface GameListener {

	void blockClicked(int x, int y);

	void blockMarked(int x, int y);

	void gameRestarted();

	void gameClosed();

	Gamelogic.GameType getGameType();

}
