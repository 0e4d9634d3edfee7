package org.zaldavik.connectFiveAndroid.multiplayer;

import java.util.List;

import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.Vector2i;

/**
 * Row detection on a grid. Call getWinningRow only after checkGame has returned an orientation
 * other than noDirection for the same position and grid.
 */
public interface GameChecker {

    /**
     * Checks if there is a row at the given position.
     * @param x		x-coordinate in the field
     * @param y		y-coordinate in the field
     * @param blocks The grid which has been checked
     * @return The orientation of the row or noDirection if there isn't any row.
     * @see Gamelogic.Orientation
     */
    Gamelogic.Orientation checkGame(int x, int y, ArrayList2d<Block> blocks);

    /**
     * Gets the Winning blocks.
     * This method assumes the game is won for this status and orientation and may return unintended Blocks if this isn't the case.
     * @param x		x-coordinate in the field
     * @param y		y-coordinate in the field
     * @param orientation	The Orientation of the row
     * @param status		The Status of the player
     * @param blocks		The grid which has been checked
     * @return A {@link List} with the winning row
     */
    List<Vector2i> getWinningRow(int x, int y, Gamelogic.Orientation orientation, Block.Status status, ArrayList2d<Block> blocks);
}
