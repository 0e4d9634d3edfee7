/*
 * Decides whether the stone just placed completes a winning line, and which cells form it.
 * checkGame counts, for each of four orientations, the run of cells matching the placed cell's
 * status through that cell, walking both ways until it meets a null cell or a different status.
 * getWinningRow then walks the chosen orientation again to collect the coordinates of that run.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.Vector2i;

public class NormalGameChecker implements GameChecker {

    /**
     * Minimum run length, placed cell included, that counts as a win.
     */
    private final int blocksForWin;

    public NormalGameChecker(int blocksForWin) {
        this.blocksForWin = blocksForWin;
    }

    /**
     * blocksInARow starts at -1 because each walk also counts its terminating step. Example: two
     * matches behind and one ahead give -1 + 3 + 2 = 4, the three neighbours plus the placed cell.
     */
    @Override
    public Gamelogic.Orientation checkGame(int x, int y, ArrayList2d<Block> blocks) {

        Block.Status color = blocks.get(x, y).getStatus();

        List<Pair<Gamelogic.Orientation, Integer>> connectedBlocks = new LinkedList<>();
        // Only the first four values of Orientation are examined.
        for (int i = 0; i < 4; i++) {
            Vector2i direction = Gamelogic.Orientation.values()[i].getDirection();
            int blocksInARow = -1;
            Block curBlock;
            int xt = x;
            int yt = y;
            do {
                yt -= direction.y;
                xt -= direction.x;
                curBlock = blocks.get(xt, yt);
                blocksInARow++;
            } while (curBlock != null && curBlock.getStatus().equals(color));
            xt = x;
            yt = y;
            do {
                yt += direction.y;
                xt += direction.x;
                curBlock = blocks.get(xt, yt);
                blocksInARow++;
            } while (curBlock != null && curBlock.getStatus().equals(color));

            connectedBlocks.add(new Pair<>(Gamelogic.Orientation.values()[i], blocksInARow));
        }
        // noDirection is returned when no run reaches blocksForWin; the strict comparison keeps
        // the earlier orientation when two runs are equally long.
        Pair<Gamelogic.Orientation, Integer> longestRow = new Pair<>(Gamelogic.Orientation.noDirection, -1);
        for (Pair<Gamelogic.Orientation, Integer> p : connectedBlocks) {
            if (p.second >= blocksForWin && p.second > longestRow.second)
                longestRow = p;
        }
        return longestRow.first;
    }

    /**
     * x and y are local copies, so moving them leaves the caller's values intact. The first walk
     * overshoots to the first non-matching cell behind the run; the second walks forward from
     * there and collects each matching cell, so the list runs from the backward end to the forward
     * end and includes the start cell.
     */
    @Override
    public List<Vector2i> getWinningRow(int x, int y, Gamelogic.Orientation ori, Block.Status status, ArrayList2d<Block> blocks) {
        List<Vector2i> winningRow = new LinkedList<>();
        Vector2i direction = ori.getDirection();
        Block curBlock;
        do {
            y -= direction.y;
            x -= direction.x;
            curBlock = blocks.get(x, y);
        } while (curBlock != null && curBlock.getStatus().equals(status));
        do {
            y += direction.y;
            x += direction.x;
            curBlock = blocks.get(x, y);
            if (curBlock != null && curBlock.getStatus().equals(status)) {
                winningRow.add(new Vector2i(x, y));
            }
        } while (curBlock != null && curBlock.getStatus().equals(status));
        return winningRow;
    }
}
