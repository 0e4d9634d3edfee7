package org.zaldavik.connectFiveAndroid.multiplayer;

import java.util.ArrayList;
import java.util.List;

import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.GameLogicListener;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.Vector2i;

/*
 * Einfache KI als Gegner im Einzelspielermodus.
 */
public class SinglePlayer implements GameLogicListener {
    private Gamelogic game; // Spiellogik
    private GameChecker checker; // Spielkontrolle
    /**
     * Target time in milliseconds from the start of a move to the AI's stone.
     */
    private static final long DELAY = 2000;
    private boolean kiStart; // true, wenn die KI beginnt
    /**
     * Holds positions that had no block when tryToSetBlock saw them. Only gameRestarted replaces
     * it.
     */
    private ArrayList<Vector2i> zugzwangList; // Koordinaten, die später noch besetzt werden sollen

    private boolean proMode; //flagge ob im profi modus oder nicht

    /**
     * gameRestarted creates the checker and the list, so both exist before any callback arrives.
     */
    public SinglePlayer(boolean pro) {
        this.proMode = pro;
        gameRestarted();
    }

    @Override
    public void sendStartBlock(Vector2i startPos) {
        if (kiStart) { // wenn die KI beginnt, setzt sie den ersten Stein
            // frameTime is taken after this sleep, so setBlockWithDelay waits roughly another
            // DELAY. Throwable is caught so a failure on the executor thread is printed instead of
            // staying unseen in the Future.
            Gamelogic.kiExec.submit(() -> { //KI verarbeitung in einen thread auslegen
                try {
                    Thread.sleep(DELAY);
                    setRandomBlock(System.currentTimeMillis());
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            });
        }

    }

    @Override
    public void gameRestarted() {
        // With ProGameChecker a threshold of 3 reports any run of three or more. A new checker
        // also starts with empty marked-cell sets.
        if (proMode) this.checker = new ProGameChecker(3);
        else this.checker = new NormalGameChecker(3);
        zugzwangList = new ArrayList<Vector2i>();
    }

    @Override
    public void changeGameMode(String mode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void submitGameID(String gameID) {
        // DO NOTHING
    }

    @Override
    public void submitPlayerID(String playerID) {
        // DO NOTHING
    }

    @Override
    public void gameWon(Block.Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGameLogic(Gamelogic gl) {
        this.game = gl;
    }

    @Override
    public void gameStoped() {
        // DO NOTHING
    }

    @Override
    public void sendFirstPlayerMessage(boolean firstPlayer) {
        this.kiStart = firstPlayer;
    }

    /**
     * Selects a random spot
     */
    private void setRandomBlock(long frameTime) {

        ArrayList2d<Block> blockList = game.getBlockList(); // holt sich die blockList der Spiellogik

        ArrayList<Block> freeBlocks = new ArrayList<>(blockList.size()); //erstelle eine liste für freie blöcke

        // Only the scan is locked. The chosen block may be taken before setBlockWithDelay runs,
        // which then returns false without placing.
        synchronized (game.getBlockList()) { // gleichzeitigen Zugriff auf die blockList verhindern
            for (Block block : blockList) { //ALLE blöcke werden durchgegangen
                if (block.isEmpty()) { //nur freie Blöcke werden gesucht
                    freeBlocks.add(block); //freie Blöcke werden hinzugefügt
                }
            }
        }
        // Math.random() is below 1, so the index is always in 0..size-1. With no free block the
        // move is skipped.
        if (freeBlocks.isEmpty())
            return;
        Block randomBlock = freeBlocks.get((int) (Math.random() * freeBlocks.size()));
        setBlockWithDelay(frameTime, randomBlock.getLocation().x, randomBlock.getLocation().y);

    }

    @Override
    public void blockMarked(int x, int y) {
        // DO NOTHING
    }

    /**
     * Checks whether the block is free and places it once the delay since
     * frameTime has passed
     *
     * @param frameTime
     *            Time at which the move was started
     * @param stoneX
     *            Coordinate x of the block
     * @param stoneY
     *            Coordinate y of the block
     * @return true if the block was placed
     */
    private boolean setBlockWithDelay(long frameTime, int stoneX, int stoneY) {

        Block block = game.getBlockList().get(stoneX, stoneY);
        // Returns before waiting, so a rejected cell costs no delay.
        if (block == null || !block.isEmpty())
            return false; // nicht vorhanden oder nicht frei

        long currentMilliSeconds = System.currentTimeMillis() - frameTime; // seit Zugbeginn vergangene Zeit
        // Example: 300 ms elapsed gives a 1700 ms sleep, so the stone lands about DELAY after
        // frameTime. From 1900 ms on there is no sleep. An interrupt only ends the wait early.
        if (currentMilliSeconds < 1900) {
            try {
                Thread.sleep(DELAY - currentMilliSeconds); ///errechnung des delays
            } catch (InterruptedException e) {
                // DO NOTHING
            }
        }

        return game.blockPlaced(stoneX, stoneY);///Versuch den block zu setzen
    }


    @Override
    public void stonePlaced(int x, int y) {

        // Taken first so the delay includes the time spent checking the board.
        long frameTime = System.currentTimeMillis(); // Startzeit des Zuges

        ArrayList2d<Block> blockList = game.getBlockList();

        // Stops at the first remembered position that accepts a stone.
        for (Vector2i f : zugzwangList) { // zuerst vorgemerkte Felder versuchen
            Block feld = blockList.get(f);
            if (feld != null && feld.isEmpty() && setBlockWithDelay(frameTime, f.x, f.y))
                break;
        }

        // Checks the opponent's new stone against its own status.
        Gamelogic.Orientation direction = checker.checkGame(x, y,
                blockList); // prüft, ob der Gegner eine Reihe gebildet hat
        if (direction != Gamelogic.Orientation.noDirection) { // Reihe gefunden: an ihren Enden blockieren
            // For the four directions handled below, the walk adds cells after recursing, so first
            // is the far end and last is (x, y).
            List<Vector2i> winningRow = checker.getWinningRow(x, y, direction, blockList.get(x, y).getStatus(), blockList);
            Vector2i last = winningRow.get(winningRow.size() - 1);
            Vector2i first = winningRow.get(0);
            // Each case tries the listed offsets around first, then around last, in order. Other
            // directions take a random free cell.
            switch (direction) {
                case SouthEast:
                    tryToSetBlock(frameTime, first.x + 1, first.y - 1, first.x - 1, first.y + 1, last.x + 1, last.y - 1, last.x - 1, last.y + 1);
                    break;
                case South:
                    tryToSetBlock(frameTime, first.x, first.y + 1, first.x, first.y - 1, last.x, last.y + 1, last.x, last.y - 1);
                    break;
                case NorthEast:
                    tryToSetBlock(frameTime, first.x + 1, first.y + 1, first.x - 1, first.y - 1, last.x + 1, last.y + 1, last.x - 1, last.y - 1);
                    break;
                case East:
                    tryToSetBlock(frameTime, first.x + 1, first.y, first.x - 1, first.y, last.x + 1, last.y, last.x - 1, last.y);
                    break;
                default:
                    setRandomBlock(frameTime);
                    break;

            }
        } else {
            setRandomBlock(frameTime);
        }


    }


    /**
     * Versucht auf eine der angegebenen Positionen zu setzen
     *
     * @param frameTime Startzeit des Zuges
     * @param coords    Paare aus x- und y-Koordinaten
     */
    private void tryToSetBlock(long frameTime, int... coords) {
        // coords holds x, y pairs, so its length must be even, and every call here passes four
        // pairs. Missing cells are remembered and skipped, and occupied cells are skipped. The
        // first empty cell ends the search even if blockPlaced refuses it.
        for (int i = 0; i < coords.length; i = i + 2) {
            ArrayList2d<Block> blockList = game.getBlockList(); //gibt die blöcke von game zurück
            Block feld = blockList.get(coords[i], coords[i + 1]); //durchsucht an der Stelle der kordinaten
            if (feld == null) { // Feld existiert nicht: für später vormerken
                zugzwangList.add(new Vector2i(coords[i], coords[i + 1]));
            } else if (feld.isEmpty()) {
                setBlockWithDelay(frameTime, coords[i], coords[i + 1]);
                return;
            }
        }
        // Reached only when no listed cell was empty.
        setRandomBlock(frameTime);
    }
}
