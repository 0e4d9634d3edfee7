package org.zaldavik.connectFiveAndroid.multiplayer;

import java.util.ArrayList;
import java.util.List;

import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Block.Status;
import org.zaldavik.connectFiveAndroid.Gamelogic.Orientation;
import org.zaldavik.connectFiveAndroid.Vector2i;

/**
 * Klasse um den Gewinner im Pro-Spiel zu bestimmen. Der Kernmechanismus ist,
 * direkt benachbarte Felder zu finden: eine rekursive Methode liefert die
 * Anzahl der zusammenhängenden Felder in einer Richtung zurück.
 */
public class ProGameChecker implements GameChecker {
    /**
     * Compared with '>' against the sum of both directions, where the start block counts twice, so
     * a row wins once it is at least this long.
     */
    private final int blocksForWin; // Anzahl der Kacheln, die benötigt
    // werden um zu gewinnen
    private ArrayList2d<Status> WEWin; // besuchte Felder West nach Ost
    /**
     * These sets hold cells already reported as part of a winning row, one set per axis. Only
     * getWinningRowPro fills them and nothing here clears them, so they last as long as this
     * checker. A cell marked on one axis can still be counted on the other three.
     */
    private ArrayList2d<Status> NSWin; // besuchte Felder Nord nach Süd
    private ArrayList2d<Status> NWSEWin; // besuchte Felder Nordwest nach
    // Südost
    private ArrayList2d<Status> SWNEWin; // besuchte Felder Südwest nach
    // Nordost

    /**
     *
     * @param blocksNeededForWin
     *            Anzahl der Spielsteine, um zu gewinnen
     */
    public ProGameChecker(final int blocksNeededForWin) {
        blocksForWin = blocksNeededForWin; // Anzahl der benötigten Kacheln
        // initialisieren
        WEWin = new ArrayList2d<>();
        NSWin = new ArrayList2d<>();
        NWSEWin = new ArrayList2d<>();
        SWNEWin = new ArrayList2d<>();
    }

    /**
     * Returns the first axis on which (x, y) lies in a run of at least blocksForWin blocks, or
     * noDirection. Index i and index i+4 of Orientation.values() must be opposite directions.
     * Example with blocksForWin 3: a run of three with (x, y) in the middle gives 2 + 2 = 4 > 3,
     * while a run of two gives 2 + 1 = 3, so no win. Depth 4 caps each direction at 5, so longer
     * runs count as 9.
     */
    @Override
    public Orientation checkGame(int x, int y, ArrayList2d<Block> blockList) {
        // The row owner is read from the block itself, so (x, y) must hold a block.
        Status status = blockList.get(x, y).getStatus();// Status des
        // übergebenen
        // Blocks holen
        for (int i = 0; i < 4; i++) {// für jede der vier Achsen die Anzahl
            // der berührenden Blöcke in beide Richtungen bestimmen
            if ((checkNeighboorBlocksPro(x, y, Orientation.values()[i], 4,
                    status, blockList) + checkNeighboorBlocksPro(x, y,
                    Orientation.values()[i + 4], 4, status, blockList)) > blocksForWin) {
                // die Summe beider Richtungen übersteigt die benötigte
                // Anzahl: das Spiel ist vorbei
                return Orientation.values()[i];
            }

        }

        return Orientation.noDirection;
    }

    /**
     * Zählt die zusammenhängenden Blöcke in einer Richtung
     *
     * @param x  Koordinaten x
     * @param y  Koordinaten y
     * @param orientation  die zu prüfende Richtung
     * @param depth  depth == 0 ist der Rekursions-Grundfall
     * @param status  Status des zu prüfenden Blocks
     * @param blockList  Liste aller Blöcke
     * @return Anzahl der um den übergebenen Block zählenden Blöcke
     */
    private int checkNeighboorBlocksPro(int x, int y, Orientation orientation,
                                        int depth, Status status, ArrayList2d<Block> blockList) {
        int count = 1; // der Basisblock wird mitgezählt
        // Each call moves one cell and lowers depth by one, so at most depth cells beyond the
        // start are counted.
        if (depth == 0)
            return count;
        // Blocks already set to the owner's win status still extend the run. For any other status
        // WinState stays null and only an exact match counts.
        Status WinState = null;
        if (status == Status.PlayerA) {
            WinState = Status.PlayerAwin;
        } else if (status == Status.PlayerB) {
            WinState = Status.PlayerBwin;
        }

        // Each case stops at the first neighbour that is missing, has another status, or is
        // already marked in that axis's set. A marked cell is not counted, so a row that was
        // already reported does not lengthen a new run on that axis.
        switch (orientation) {
            case South:
                if (blockList.containsTupel(x, y + 1)
                        && (blockList.get(x, y + 1).getStatus().equals(status) || blockList
                        .get(x, y + 1).getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (NSWin.containsTupel(x, y + 1)) {// Nachbarzelle ist
                        // bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x, y + 1, orientation,
                                depth - 1, status, blockList) + 1;
                } else
                    return count;

            case North:
                if (blockList.containsTupel(x, y - 1)
                        && (blockList.get(x, y - 1).getStatus().equals(status) || blockList
                        .get(x, y - 1).getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (NSWin.containsTupel(x, y - 1)) {// Nachbarzelle ist
                        // bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x, y - 1, orientation,
                                depth - 1, status, blockList) + 1;
                } else
                    return count;

            case East:
                if (blockList.containsTupel(x + 1, y)
                        && (blockList.get(x + 1, y).getStatus().equals(status) || blockList
                        .get(x + 1, y).getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (WEWin.containsTupel(x + 1, y)) {// Nachbarzelle ist
                        // bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x + 1, y, orientation,
                                depth - 1, status, blockList) + 1;
                } else
                    return count;

                /*
                 * westlich
                 */
            case West:
                if (blockList.containsTupel(x - 1, y)
                        && (blockList.get(x - 1, y).getStatus().equals(status) || blockList
                        .get(x - 1, y).getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (WEWin.containsTupel(x - 1, y)) {// Nachbarzelle ist
                        // bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x - 1, y, orientation,
                                depth - 1, status, blockList) + 1;
                } else
                    return count;
                /*
                 * nord-ost
                 */
            case NorthEast:
                if (blockList.containsTupel(x + 1, y - 1)
                        && (blockList.get(x + 1, y - 1).getStatus()
                        .equals(status) || blockList.get(x + 1, y - 1)
                        .getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (SWNEWin.containsTupel(x + 1, y - 1)) {// Nachbarzelle
                        // ist bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x + 1, y - 1,
                                orientation, depth - 1, status, blockList) + 1;
                } else
                    return count;

                /*
                 * süd-west
                 */
            case SouthWest:
                if (blockList.containsTupel(x - 1, y + 1)
                        && (blockList.get(x - 1, y + 1).getStatus()
                        .equals(status) || blockList.get(x - 1, y + 1)
                        .getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (SWNEWin.containsTupel(x - 1, y + 1)) {// Nachbarzelle
                        // ist bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x - 1, y + 1,
                                orientation, depth - 1, status, blockList) + 1;
                } else
                    return count;

                /*
                 * nord-west
                 */
            case NorthWest:
                if (blockList.containsTupel(x - 1, y - 1)
                        && (blockList.get(x - 1, y - 1).getStatus()
                        .equals(status) || blockList.get(x - 1, y - 1)
                        .getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (NWSEWin.containsTupel(x - 1, y - 1)) {// Nachbarzelle
                        // ist bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x - 1, y - 1,
                                orientation, depth - 1, status, blockList) + 1;
                } else
                    return count;

                /*
                 * süd-ost
                 */
            case SouthEast:
                if (blockList.containsTupel(x + 1, y + 1)
                        && (blockList.get(x + 1, y + 1).getStatus()
                        .equals(status) || blockList.get(x + 1, y + 1)
                        .getStatus().equals(WinState))) {// Nachbarzelle
                    // existiert und gehört demselben Spieler
                    if (NWSEWin.containsTupel(x + 1, y + 1)) {// Nachbarzelle
                        // ist bereits in der Liste
                        return count;
                    } else
                        return checkNeighboorBlocksPro(x + 1, y + 1,
                                orientation, depth - 1, status, blockList) + 1;
                } else
                    return count;

            // noDirection and any other value count only the start block.
            default:
                return count;
        }
    }

    /**
     * Walks from (x, y) in ori only, so cells in the opposite direction are not added. Every cell
     * visited is marked in the axis set, and later checkGame counts stop at it.
     */
    @Override
    public List<Vector2i> getWinningRow(final int x, final int y,
                                        final Orientation ori, final Status status,
                                        ArrayList2d<Block> blockList) {
        ArrayList<Vector2i> winningRow = new ArrayList<>();
        getWinningRowPro(x, y, ori, winningRow, status, blockList);
        return winningRow;
    }

    /**
     * Fills the row with the positions of the winning row
     *
     * @param x
     *            Coordinate x
     * @param y
     *            Coordinate y
     * @param orientation
     *            The direction to check for
     * @param positionList
     *            List that is used to store the winning row
     * @param status
     *            Status of the winner
     * @param blockList
     *            List of blocks
     */
    private void getWinningRowPro(int x, int y, Orientation orientation,
                                  ArrayList<Vector2i> positionList, Status status,
                                  ArrayList2d<Block> blockList) {
        Status WinState = null;
        if (status == Status.PlayerA) {
            WinState = Status.PlayerAwin;
        } else if (status == Status.PlayerB) {
            WinState = Status.PlayerBwin;
        }
        // The order differs by direction. South, East, NorthEast and SouthEast add a cell after
        // the recursive call, so the list runs from the far end back to (x, y). North, West,
        // SouthWest and NorthWest add it first, so (x, y) comes first. Callers that read the first
        // and last entries depend on this.
        switch (orientation) {
            case South:
                NSWin.add(x, y, status);
                // The neighbour test skips cells marked by an earlier call, so an already reported
                // row ends the walk.
                if (blockList.containsTupel(x, y + 1)
                        && (blockList.get(x, y + 1).getStatus().equals(status) || blockList
                        .get(x, y + 1).getStatus().equals(WinState))
                        && !NSWin.containsTupel(x, y + 1))
                    getWinningRowPro(x, y + 1, orientation, positionList,
                            status, blockList);
                // Example: South from (2, 2) with matches at (2, 3) and (2, 4) yields (2, 4), (2,
                // 3), (2, 2).
                positionList.add(new Vector2i(x, y));
                break;

            case North:
                positionList.add(new Vector2i(x, y));
                NSWin.add(x, y, status);
                if (blockList.containsTupel(x, y - 1)
                        && (blockList.get(x, y - 1).getStatus().equals(status) || blockList
                        .get(x, y - 1).getStatus().equals(WinState))
                        && !NSWin.containsTupel(x, y - 1))
                    getWinningRowPro(x, y - 1, orientation, positionList,
                            status, blockList);
                break;

            case East:
                WEWin.add(x, y, status);
                if (blockList.containsTupel(x + 1, y)
                        && (blockList.get(x + 1, y).getStatus().equals(status) || blockList
                        .get(x + 1, y).getStatus().equals(WinState))
                        && !WEWin.containsTupel(x + 1, y))
                    getWinningRowPro(x + 1, y, orientation, positionList,
                            status, blockList);
                positionList.add(new Vector2i(x, y));
                break;

            /*
             * westlich
             */
            case West:
                positionList.add(new Vector2i(x, y));
                WEWin.add(x, y, status);
                if (blockList.containsTupel(x - 1, y)
                        && (blockList.get(x - 1, y).getStatus().equals(status) || blockList
                        .get(x - 1, y).getStatus().equals(WinState))
                        && !WEWin.containsTupel(x - 1, y))
                    getWinningRowPro(x - 1, y, orientation, positionList,
                            status, blockList);
                break;
            /*
             * nord-ost
             */
            case NorthEast:
                SWNEWin.add(x, y, status);
                if (blockList.containsTupel(x + 1, y - 1)
                        && (blockList.get(x + 1, y - 1).getStatus()
                        .equals(status) || blockList.get(x + 1, y - 1)
                        .getStatus().equals(WinState))
                        && !SWNEWin.containsTupel(x + 1, y - 1))
                    getWinningRowPro(x + 1, y - 1, orientation, positionList,
                            status, blockList);
                positionList.add(new Vector2i(x, y));
                break;
            /*
             * süd-west
             */
            case SouthWest:
                positionList.add(new Vector2i(x, y));
                SWNEWin.add(x, y, status);
                if (blockList.containsTupel(x - 1, y + 1)
                        && (blockList.get(x - 1, y + 1).getStatus()
                        .equals(status) || blockList.get(x - 1, y + 1)
                        .getStatus().equals(WinState))
                        && !SWNEWin.containsTupel(x - 1, y + 1))
                    getWinningRowPro(x - 1, y + 1, orientation, positionList,
                            status, blockList);
                break;
            /*
             * nord-west
             */
            case NorthWest:
                positionList.add(new Vector2i(x, y));
                NWSEWin.add(x, y, status);
                if (blockList.containsTupel(x - 1, y - 1)
                        && (blockList.get(x - 1, y - 1).getStatus()
                        .equals(status) || blockList.get(x - 1, y - 1)
                        .getStatus().equals(WinState))
                        && !NWSEWin.containsTupel(x - 1, y - 1))
                    getWinningRowPro(x - 1, y - 1, orientation, positionList,
                            status, blockList);
                break;
            /*
             * süd-ost
             */
            case SouthEast:
                NWSEWin.add(x, y, status);
                if (blockList.containsTupel(x + 1, y + 1)
                        && (blockList.get(x + 1, y + 1).getStatus()
                        .equals(status) || blockList.get(x + 1, y + 1)
                        .getStatus().equals(WinState))
                        && !NWSEWin.containsTupel(x + 1, y + 1))
                    getWinningRowPro(x + 1, y + 1, orientation, positionList,
                            status, blockList);
                positionList.add(new Vector2i(x, y));
                break;
            default:
                break;

        }
    }

}
