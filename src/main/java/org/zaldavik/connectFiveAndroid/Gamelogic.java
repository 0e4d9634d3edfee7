/*
 * Runs one connect-five match: local clicks arrive through blockClicked, moves by the opponent or
 * computer through blockPlaced, and each stone is written into the board held by the
 * InteractionabelGame before the line through it is counted to decide a win. Moves go to a
 * GameLogicListener, which for non-party games also takes part in starting games, choosing turns
 * and restarting. In pro mode a row by the side that started only earns a pending win, which the
 * other side can cancel by answering with a row of its own; stones already used on an axis are
 * recorded so they stop counting on that axis. Finished games are scored, turned into a GameResult
 * and handed to web submission and achievements on a background executor.
 */
package org.zaldavik.connectFiveAndroid;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zaldavik.connectFiveAndroid.design.MoireDesign;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameOnline;
import org.zaldavik.connectFiveAndroid.multiplayer.Online;
import org.zaldavik.connectFiveAndroid.webInteraction.GameResult;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;
import org.zaldavik.util.HashGenerator;
import org.zaldavik.util.Util;

public class Gamelogic implements GameListener{
    /**
     * Single worker thread on which blockClicked calls the listener in single-player games, so the
     * caller does not wait for that call; it is public and static, so every instance and any
     * outside caller share one queue.
     */
    public static ExecutorService kiExec = Executors.newSingleThreadExecutor();
    /**
     * Shared by all instances; its one thread runs start-stone placement and result saving in the
     * order they were submitted.
     */
    private static ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * Static, so setBlocksForWin changes it for every instance. Each side's count in checkGame
     * stops after four neighbours, so the sum compared with this value reaches at most ten.
     */
    private static int blocksForWin = 5;
    /**
     * Moves of this game as "x,y;" pairs in play order; cleared by startGame and resetGame and
     * sent in the GameResult.
     */
    String replay = "";
    public String opponentID;
    private InteractionabelGame gameInteraction;
	private boolean aTurn = false;
	private boolean gameWon = false;
	private boolean gameStarted = false;
	// für Pro-Mode
    private ArrayList2d<Block.Status> WEWin = new ArrayList2d<>();
	/**
	 * Pro-mode records of stones already used in a scored row, one per axis: NSWin for
	 * North/South, WEWin for East/West, NWSEWin and SWNEWin for the diagonals. Counting stops at a
	 * stone in the record of its axis, so a stone can serve in rows on different axes but only
	 * once per axis; resetGame replaces them.
	 */
	private ArrayList2d<Block.Status> NSWin = new ArrayList2d<>();
    private ArrayList2d<Block.Status> NWSEWin = new ArrayList2d<>();
    private ArrayList2d<Block.Status> SWNEWin = new ArrayList2d<>();
	/**
	 * Positions of the last row found, kept so a pending pro-mode win can still be shown when it
	 * is confirmed a move later.
	 */
	private ArrayList<Vector2i> lastWinningRow = new ArrayList<>();
	/**
	 * Stones each side placed by its own moves (start stones not counted); reset in startGame and
	 * written into the GameResult.
	 */
	private int redBlocks;
	private int whiteBlocks;
	/**
	 * Pro mode: set when the side that started has made a row whose win is still open. The next
	 * move without a row turns it into that side's win; a row by the other side clears it.
	 */
	private boolean redWon;
	private int playerAWins, playerBWins;
	private GameLogicListener glListener;
	private GameType gameType;
    private boolean startedGame; // checks whether red or white has started a game
    public boolean proMode;
    /**
     * Start time in milliseconds; saveResults subtracts it from the current time to get the game's
     * duration.
     */
    private long time;
    public String gameID;
    private int vereitelungCount;
    private boolean master; //State, wether the Player hosts the game or not.

    /**
     * Display names used in status texts, chosen in the constructor from the current design.
     */
    private final String playerAColor;
    private final String playerBColor;
    /**
     * Registers itself as listener of the UI and zeroes the shown score. A party game starts at
     * once with side A to move; other types wait for the four-argument constructor or a
     * multiplayer controller to start them.
     */
    public Gamelogic(InteractionabelGame gameInteraction, GameType gameType, boolean proMode) {
        this.gameInteraction = gameInteraction;
        gameInteraction.addGameListener(this);
        this.gameType = gameType;
        this.proMode = proMode;

        gameInteraction.setScore(0, 0);
        if (Settings.getInstance().getDesign().getName().equals(MoireDesign.NAME)) {
            playerAColor = "Blue";
            playerBColor = "White";
        } else {
            playerAColor = "Red";
            playerBColor = "White";
        }

        if (gameType == GameType.PartyGame) {
            gameStarted = true;
            aTurn = true;
            startedGame = true;
            setStatus(playerAColor + " ones turn");
            // New game id from a hash of the current nanosecond time and the account key.
            gameID = HashGenerator.generateHash(System.nanoTime() + WebInteraction.getAccountKey());
            startGame();
        }
    }

    /***
     *
     * @param gameInteraction the object, representing the game UI elements.
     * @param gameType singleplayer, multiplayer et c.
     * @param glListener The listener which listens to the placement of a stone (Online multiplayer and single player)
     * @param proMode whether the pro mode rules apply
     */
    public Gamelogic(InteractionabelGame gameInteraction, GameType gameType, GameLogicListener glListener, boolean proMode) {
        // The three-argument constructor runs first, so in a party game startGame has already run
        // while glListener is still null; setStartBlocks checks for that. glListener must be
        // non-null, as it is dereferenced right after.
        this(gameInteraction, gameType, proMode);
        this.glListener = glListener;
        glListener.setGameLogic(this);
        // Single player: master is set before startGame, so startGame flips startedGame from false
        // to true and setFirstPlayer gives the human the first move; each restart flips it again,
        // alternating the starter.
        if (gameType== GameType.SinglePlayer) {
            setStatus("Your turn");
            gameStarted = true;
            aTurn = true;
            startedGame = false;
            master = true;
            time = System.currentTimeMillis();
            startGame();
        } else {
            //The game gets started from the multiplayer controller
            gameStarted = false;
        }
    }

    public static int getBlocksForWin() {
        return blocksForWin;
    }

    /**
     * Changes the row length for all instances and wipes board and game state of this one.
     */
    public void setBlocksForWin(int blocksForWin) {
        Gamelogic.blocksForWin = blocksForWin;
        gameInteraction.reset();
        resetGame();
    }

    public ArrayList2d<Block> getBlockList() {
        return gameInteraction.getBlockList();
    }

    /**
     * Returns the first axis with a row through (x, y), as one of the first four Orientation
     * values, or noDirection. For axis i it adds the counts toward values()[i] and its opposite
     * values()[i+4]; both include the start stone, so the sum is the row length plus one and the
     * test means a row of at least blocksForWin. Example: a horizontal five with the new stone in
     * the middle gives East 3 + West 3 = 6 > 5.
     */
    private Orientation checkGame(int x, int y){
        Block.Status s = gameInteraction.getBlockList().get(x, y).getStatus();

        if(!proMode){
        for(int i = 0; i < 4; i++){
            if(checkNeighboorBlocks(x, y, Orientation.values()[i], 4, s) + checkNeighboorBlocks(x, y, Orientation.values()[i+4], 4,s) > getBlocksForWin()){
                return Orientation.values()[i];
            }
        }

        }
        else{
            for(int i = 0; i < 4; i++){
                if(checkNeighboorBlocksPro(x, y, Orientation.values()[i], 4, s) + checkNeighboorBlocksPro(x, y, Orientation.values()[i+4], 4,s) > getBlocksForWin()){
                    return Orientation.values()[i];
                }
            }

        }
        return Orientation.noDirection;
    }
    //zählt die gleichfarbigen Steine in Richtung ori, den Startstein eingeschlossen
    private int checkNeighboorBlocks(int x, int y, Orientation ori, int num, Block.Status s){
        // num is the number of steps still allowed; at zero only the current stone counts, so a
        // call with num 4 returns at most 5. The result is 1 for the current stone plus the run of
        // stones with status s beyond it; a cell missing from the list or a different status ends
        // the run.
        if(num == 0){
            return 1;
        }
        ArrayList2d<Block> blList = gameInteraction.getBlockList();
        switch(ori){
            case North:
                if(!blList.containsTupel(x,y-1) || !blList.get(x, y-1).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x, y - 1, ori, num-1, s) + 1; // von oberemBlock weiter oben
            case NorthEast:
                if(!blList.containsTupel(x+1, y-1) || !blList.get(x+1, y-1).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x+1,y-1,ori, num-1, s) + 1;
            case East:
                if(!blList.containsTupel(x+1, y) || !blList.get(x+1, y).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x+1, y, ori, num-1, s) + 1;
            case SouthEast:
                if(!blList.containsTupel(x+1, y+1) || !blList.get(x+1, y+1).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x+1, y+1, ori, num-1, s) + 1;
            case South:
                if(!blList.containsTupel(x, y+1) || !blList.get(x, y+1).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x, y+1, ori, num-1, s) + 1;
            case SouthWest:
                if(!blList.containsTupel(x-1, y+1) || !blList.get(x-1, y+1).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x-1, y+1, ori, num-1, s) +1;
            case West:
                if(!blList.containsTupel(x-1, y) || !blList.get(x-1, y).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x-1,y,ori, num-1, s) + 1;
            case NorthWest:
                if(!blList.containsTupel(x-1, y-1) || !blList.get(x-1, y-1).getStatus().equals(s)){
                    return 1;
                }
                return checkNeighboorBlocks(x-1, y-1, ori, num-1, s) + 1;
        }
        return 1;
    }

    //für Pro-Mode:
    private int checkNeighboorBlocksPro(int x, int y, Orientation ori, int num, Block.Status s){
        // Counts as checkNeighboorBlocks does, but a stone also matches when it carries the side's
        // win status, and the run ends at any stone already in the win record of this axis.
        if(num == 0){
            return 1;
        }
        ArrayList2d<Block> blList = gameInteraction.getBlockList();
        // Win status matching s; it stays null for any other status, and then the comparison with
        // it is false.
        Block.Status bs = null;
        if (s == Block.Status.PlayerA){
            bs = Block.Status.PlayerAwin;
        } else if (s == Block.Status.PlayerB){
            bs = Block.Status.PlayerBwin;
        }
        switch(ori){
            case North:
                if(!blList.containsTupel(x,y-1) || !(blList.get(x, y-1).getStatus().equals(s) || blList.get(x,y-1).getStatus().equals(bs))||NSWin.containsTupel(x,y-1)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x, y - 1, ori, num-1, s) + 1;
            case NorthEast:
                if(!blList.containsTupel(x+1, y-1) || !(blList.get(x+1, y-1).getStatus().equals(s) || blList.get(x+1,y-1).getStatus().equals(bs))|| SWNEWin.containsTupel(x+1, y-1)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x+1,y-1,ori, num-1, s) + 1;
            case East:
                if(!blList.containsTupel(x+1, y) || !(blList.get(x+1, y).getStatus().equals(s) || blList.get(x+1,y).getStatus().equals(bs)) ||WEWin.containsTupel(x+1, y)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x+1, y, ori, num-1, s) + 1;
            case SouthEast:
                if(!blList.containsTupel(x+1, y+1) || !(blList.get(x+1, y+1).getStatus().equals(s) || blList.get(x+1,y+1).getStatus().equals(bs)) ||NWSEWin.containsTupel(x+1, y+1)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x+1, y+1, ori, num-1, s) + 1;
            case South:
                if(!blList.containsTupel(x, y+1) || !(blList.get(x, y+1).getStatus().equals(s) || blList.get(x,y+1).getStatus().equals(bs)) ||NSWin.containsTupel(x, y+1)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x, y+1, ori, num-1, s) + 1;
            case SouthWest:
                if(!blList.containsTupel(x-1, y+1) || !(blList.get(x-1, y+1).getStatus().equals(s) || blList.get(x-1,y+1).getStatus().equals(bs)) ||SWNEWin.containsTupel(x-1, y+1)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x-1, y+1, ori, num-1, s) +1;
            case West:
                if(!blList.containsTupel(x-1, y) || !(blList.get(x-1, y).getStatus().equals(s) || blList.get(x-1,y).getStatus().equals(bs)) ||WEWin.containsTupel(x-1, y)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x-1,y,ori, num-1, s) + 1;
            case NorthWest:
                if(!blList.containsTupel(x-1, y-1) || !(blList.get(x-1, y-1).getStatus().equals(s) || blList.get(x-1,y-1).getStatus().equals(bs)) ||NWSEWin.containsTupel(x-1, y-1)){
                    return 1;
                }
                return checkNeighboorBlocksPro(x-1, y-1, ori, num-1, s) + 1;
        }
        return 1;
    }

    /**
     * Collects the run of stones with status state from (x, y) toward ori into in, with no length
     * limit. For North, NorthWest, West and SouthWest the position is added before the recursion,
     * so the list runs from (x, y) outward; for the other four it is added after, so the farthest
     * stone comes first and (x, y) last. checkGameWon relies on this order to join the two halves
     * into one line.
     */
    private void getWinningRow(int x, int y, Orientation ori, ArrayList<Vector2i> in, Block.Status state) {
        ArrayList2d<Block> blList = gameInteraction.getBlockList();
        switch (ori) {

            case North:
                in.add(new Vector2i(x, y));
                if (blList.containsTupel(x, y - 1) && blList.get(x, y - 1).getStatus().equals(state))
                    getWinningRow(x, y - 1, ori, in, state);
                break;
            case NorthEast:
                if (blList.containsTupel(x + 1, y - 1) && blList.get(x + 1, y - 1).getStatus().equals(state))
                    getWinningRow(x + 1, y - 1, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case East:
                if (blList.containsTupel(x + 1, y) && blList.get(x + 1, y).getStatus().equals(state))
                    getWinningRow(x + 1, y, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case SouthEast:
                if (blList.containsTupel(x + 1, y + 1) && blList.get(x + 1, y + 1).getStatus().equals(state))
                    getWinningRow(x + 1, y + 1, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case South:
                if (blList.containsTupel(x, y + 1) && blList.get(x, y + 1).getStatus().equals(state))
                    getWinningRow(x, y + 1, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case SouthWest:
                in.add(new Vector2i(x, y));
                if (blList.containsTupel(x - 1, y + 1) && blList.get(x - 1, y + 1).getStatus().equals(state))
                    getWinningRow(x - 1, y + 1, ori, in, state);
                break;
            case West:
                in.add(new Vector2i(x, y));
                if (blList.containsTupel(x - 1, y) && blList.get(x - 1, y).getStatus().equals(state))
                    getWinningRow(x - 1, y, ori, in, state);
                break;
            case NorthWest:
                in.add(new Vector2i(x, y));
                if (blList.containsTupel(x - 1, y - 1) && blList.get(x - 1, y - 1).getStatus().equals(state))
                    getWinningRow(x - 1, y - 1, ori, in, state);
                break;
        }
    }

    //Pro
    private void getWinningRowPro(int x, int y, Orientation ori, ArrayList<Vector2i> in, Block.Status state) {
        // Same walk and list order as getWinningRow, but win-status stones also match, every
        // visited position is written into the axis's win record with state, and the walk stops at
        // a stone already in that record.
        ArrayList2d<Block> blList = gameInteraction.getBlockList();
        Block.Status bs = null;
        if (state == Block.Status.PlayerA){
            bs = Block.Status.PlayerAwin;
        } else if (state == Block.Status.PlayerB){
            bs = Block.Status.PlayerBwin;
        }
        switch (ori) {
            case North:
                in.add(new Vector2i(x, y));
                NSWin.add(x,y,state);
                if (blList.containsTupel(x, y - 1) && (blList.get(x, y - 1).getStatus().equals(state) ||blList.get(x,y-1).getStatus().equals(bs)) &&!(NSWin.containsTupel(x, y-1)))
                    getWinningRowPro(x, y - 1, ori, in, state);
                break;
            case NorthEast:
                SWNEWin.add(x,y,state);
                if (blList.containsTupel(x + 1, y - 1) && (blList.get(x + 1, y - 1).getStatus().equals(state) ||blList.get(x+1,y-1).getStatus().equals(bs) )&&!(SWNEWin.containsTupel(x+1, y-1)))
                    getWinningRowPro(x + 1, y - 1, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case East:
                WEWin.add(x,y,state);
                if (blList.containsTupel(x + 1, y) && (blList.get(x + 1, y).getStatus().equals(state) ||blList.get(x+1,y).getStatus().equals(bs)) && !(WEWin.containsTupel(x + 1, y)))
                    getWinningRowPro(x + 1, y, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case SouthEast:
                NWSEWin.add(x,y,state);
                if (blList.containsTupel(x + 1, y + 1) && (blList.get(x + 1, y + 1).getStatus().equals(state) ||blList.get(x+1,y+1).getStatus().equals(bs)) && !(NWSEWin.containsTupel(x + 1, y + 1)))
                    getWinningRowPro(x + 1, y + 1, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case South:
                NSWin.add(x,y,state);
                if (blList.containsTupel(x, y + 1) && (blList.get(x, y + 1).getStatus().equals(state) ||blList.get(x,y+1).getStatus().equals(bs)) && !(NSWin.containsTupel(x,y + 1)))
                    getWinningRowPro(x, y + 1, ori, in, state);
                in.add(new Vector2i(x, y));
                break;
            case SouthWest:
                in.add(new Vector2i(x, y));
                SWNEWin.add(x, y, state);
                if (blList.containsTupel(x - 1, y + 1) && (blList.get(x - 1, y + 1).getStatus().equals(state) ||blList.get(x-1,y+1).getStatus().equals(bs)) && !(SWNEWin.containsTupel(x - 1, y + 1)))
                    getWinningRowPro(x - 1, y + 1, ori, in, state);
                break;
            case West:
                in.add(new Vector2i(x, y));
                WEWin.add(x, y, state);
                if (blList.containsTupel(x - 1, y) && (blList.get(x - 1, y).getStatus().equals(state) || blList.get(x-1,y).getStatus().equals(bs)) && !(WEWin.containsTupel(x - 1, y)))
                    getWinningRowPro(x - 1, y, ori, in, state);
                break;
            case NorthWest:
                in.add(new Vector2i(x, y));
                NWSEWin.add(x, y, state);
                if (blList.containsTupel(x - 1, y - 1) && (blList.get(x - 1, y - 1).getStatus().equals(state) ||(blList.get(x-1,y-1).getStatus().equals(bs))) && !(NWSEWin.containsTupel(x - 1, y - 1)))
                    getWinningRowPro(x - 1, y - 1, ori, in, state);
                break;
        }
    }

    /**
     * Handles a click by the local player. Moves are taken only while the game runs and is not
     * won; online and single-player games accept them only on A's turn, party games for whichever
     * side is to move. The turn flips before checkGameWon, which the pro-mode rules depend on.
     */
    @Override
    public synchronized void blockClicked(final int x, final int y){
        if (gameStarted && !gameWon) {
                switch (gameType) {
                    case PartyGame:
                        // Both sides play on this device, so the stone gets the colour of the side
                        // to move.
                        gameInteraction.changeStatus(new Vector2i(x, y), aTurn ? Block.Status.PlayerA : Block.Status.PlayerB);
                        replay += x + "," + y + ";";

                        if (aTurn) {
                            redBlocks++;
                        } else {
                            whiteBlocks++;
                        }
                        aTurn = !aTurn;
                        setStatus((aTurn ? playerAColor : playerBColor) + " ones turn");
                        break;
                    case MultiPlayer:
                    case DeferredGame:
                            // Out of turn the click is dropped, and no win check or achievement
                            // follows.
                            if(!aTurn)return;
                            redBlocks++;
                            gameInteraction.changeStatus(new Vector2i(x, y), Block.Status.PlayerA);
                            glListener.stonePlaced(x, y);
                            replay += x + "," + y + ";";
                            aTurn = !aTurn;
                            setStatus("Opponents turn");
                        break;
                    case SinglePlayer:
                        if(!aTurn)return;
                        redBlocks++;
                        gameInteraction.changeStatus(new Vector2i(x, y), Block.Status.PlayerA);
                        aTurn = !aTurn;
                        setStatus("Opponents turn");
                        // The listener is called on kiExec, so this synchronized method returns
                        // without waiting for it; any Throwable is printed, as an exception in a
                        // submitted task would otherwise only sit in its unread Future.
                        kiExec.submit(() -> {
                            try {
                                glListener.stonePlaced(x, y);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        });
                        break;
                }
                // Runs after the turn flip, so aTurn now names the side that did not make this
                // move.
                checkGameWon(x, y);
                AchievementManager.getInstance().stonePlaced(x, y);
        }
    }

    /**
     * Decides what the stone just placed at (x, y) means: in normal mode a row wins at once, in
     * pro mode the branches below apply, and the last branch settles a pending win when the move
     * made no row. Example (offline pro, A started): A makes a row, so redWon is set; B then plays
     * without a row and A is declared winner with the row kept in lastWinningRow.
     */
    private void checkGameWon(int x, int y) {
        Orientation dir = checkGame(x, y);
        if(!dir.equals(Orientation.noDirection)){
            System.out.println("Gewinnmoeglichkeit entdeckt " + dir);

            ArrayList<Vector2i> winningRow = new ArrayList<>();

            // Status of the new stone, which tells whose row it is.
            Block.Status s = gameInteraction.getBlockList().get(x, y).getStatus();

            //Im normalen Mode
            if (!proMode) {
                gameWon = true;
                setStatus("Game is over");

                getWinningRow(x, y, dir, winningRow, s);
                // The first side's list ends with the start stone. It is dropped, because the
                // second call adds the start stone again.
                winningRow.remove(winningRow.size() - 1);
                getWinningRow(x, y, Orientation.values()[dir.ordinal() + 4], winningRow, s);
                lastWinningRow = winningRow;
                gameInteraction.markRow(s, winningRow);
                gameInteraction.gameWon(s, winningRow, gameType);

                // Updates the score and queues the result before the listener hears of the win.
                saveResults(s);

                // Only online game types report the win to the listener here.
                if (gameType.equals(GameType.MultiPlayer)  || gameType.equals(GameType.DeferredGame)){
                    glListener.gameWon(s);
                }
            }
            //Im Pro Mode

                else {
                // Both walks add every stone they pass to this axis's win record, so these stones
                // no longer count on this axis until resetGame.
                getWinningRowPro(x, y, dir, winningRow, s);
                getWinningRowPro(x, y, Orientation.values()[dir.ordinal() + 4], winningRow, s);
                lastWinningRow = winningRow;
                // The local side is A and startedGame says whether A began. With the turn already
                // flipped, aTurn && startedGame means B, the side that did not start, made this
                // row; !aTurn && !startedGame means A made it without having started.
                if (gameType.equals(GameType.MultiPlayer)  || gameType.equals(GameType.DeferredGame)) {

                    // A row by the non-starting side with nothing pending wins at once.
                    if (aTurn && startedGame && !redWon) {
                        gameWon = true;
                        gameInteraction.gameWon(Block.Status.PlayerB, winningRow, gameType);
                        gameInteraction.markRow(s, winningRow, true);
                        saveResults(Block.Status.PlayerB);
                        glListener.gameWon(Block.Status.PlayerB);
                        setStatus("Game is over, Opponent is the winner!");
                    } else if (aTurn && startedGame && redWon) {
                        redWon = false;
                        gameInteraction.markRow(s, winningRow, false);
                    } else if (!aTurn && !startedGame && !redWon) {
                        gameWon = true;
                        gameInteraction.gameWon(Block.Status.PlayerA, winningRow, gameType);
                        gameInteraction.markRow(s, winningRow, true);
                        saveResults(Block.Status.PlayerA);
                        glListener.gameWon(Block.Status.PlayerA);
                        setStatus("Game is over, you are the winner!");
                    } else if (!aTurn && !startedGame && redWon) {
                        redWon = false;
                        gameInteraction.markRow(s, winningRow, false);
                    } else {
                        redWon = true;
                        gameInteraction.markRow(s, winningRow, true);
                    }
                } else {
                    // As online: aTurn equals startedGame when the side that did not start (s)
                    // made the row, which wins at once. The starter's row is held in redWon, and
                    // the branch below then awards the starter.
                    if (aTurn == startedGame && !redWon) {
                        gameWon = true;
                        gameInteraction.markRow(s, winningRow, true);
                        gameInteraction.gameWon(s, winningRow, gameType);
                        saveResults(s);
                        setStatus("Game is over, " + (aTurn ? playerBColor : playerAColor) + " is the winner!");
                    } else if (aTurn == startedGame && redWon){
                        redWon = false;
                        gameInteraction.markRow(s, winningRow, false);
                    } else {
                        redWon = true;
                        gameInteraction.markRow(s, winningRow, true);
                    }
                }
            }
        }

        else if(redWon){
            // Reached on a move that made no row while the starter's row is pending; that move was
            // the non-starter's, which did not answer, so the starter wins with the row kept in
            // lastWinningRow.
            gameWon = true;
            if(gameType == GameType.MultiPlayer || gameType == GameType.DeferredGame){
                // startedGame false means the opponent, side B, began and takes the win.
                if(!startedGame){
                    gameInteraction.gameWon(Block.Status.PlayerB, lastWinningRow, gameType);
                    setStatus("Game is over, Opponent is the winner!");
                    saveResults(Block.Status.PlayerB);
                }
                else{
                    gameInteraction.gameWon(Block.Status.PlayerA, lastWinningRow, gameType);
                    setStatus("Game is over, you are the winner!");
                    saveResults(Block.Status.PlayerA);
                }
            } else {
                Block.Status starter = startedGame ? Block.Status.PlayerA : Block.Status.PlayerB;
                gameInteraction.gameWon(starter, lastWinningRow, gameType);
                setStatus("Game is over, " + (startedGame ? playerAColor : playerBColor) + " is the winner!");
                saveResults(starter);
            }
        }

    }


	/**
	 * Order matters: values()[i] and values()[i + 4] are opposites for i from 0 to 3 (South/North,
	 * SouthEast/NorthWest, East/West, NorthEast/SouthWest), which checkGame and checkGameWon index
	 * by; noDirection must stay last so those indices never reach it.
	 */
	public enum Orientation{
        South,
		SouthEast,
		East,
		NorthEast,
		North,
		NorthWest,
		West,
		SouthWest,
		noDirection;

		/**
		 * Unit step of each direction with y growing toward North; noDirection gives (0, 0).
		 */
		public Vector2i getDirection(){
			switch(this){
				case North:
					return new Vector2i(0, 1);
				case NorthEast:
					return new Vector2i(1, 1);
				case East:
					return new Vector2i(1, 0);
				case SouthEast:
					return new Vector2i(1, -1);
				case South:
					return new Vector2i(0, -1);
				case SouthWest:
					return new Vector2i(-1, -1);
				case West:
					return new Vector2i(-1, 0);
				case NorthWest:
					return new Vector2i(-1, 1);
			}
			return new Vector2i(0, 0);
		}
	}

    public void addEmptyBlock(int x, int y) {
	    gameInteraction.createBlock(x, y);
    }

    /**
     * Sets a cell directly, without the turn, replay and win handling of blockClicked or
     * blockPlaced; only a PlayerA stone is counted for achievements.
     */
    public void changeBlockStatus(int x, int y, Block.Status newStat) {
        gameInteraction.changeStatus(new Vector2i(x, y), newStat, false);
        if (newStat == Block.Status.PlayerA)
            AchievementManager.getInstance().stonePlaced(x, y);
    }

    /* White player is the connected player */
    public synchronized boolean blockPlaced(int x, int y) {
	    // Takes a move by side B; it returns false and changes nothing if the game is not running
	    // or already won, if it is A's turn, or if the cell is missing or not empty.
	    if(!gameStarted || gameWon || aTurn )
	        return false;

        if (!gameInteraction.getBlockList().containsTupel(x, y)) {
            return false;
        }

        if (!gameInteraction.getBlockList().get(x, y).getStatus().equals(Block.Status.Empty)) {
            return false;
        }

	    // Recorded for every game type; the stone and turn flip below apply only to online and
	    // single-player games, so other types get just the replay entry and the win check.
	    replay += x + "," + y + ";";

	    if(gameType == GameType.MultiPlayer || gameType == GameType.DeferredGame || gameType == GameType.SinglePlayer){
            gameInteraction.changeStatus(new Vector2i(x, y), Block.Status.PlayerB);
            setStatus("Your turn");
            whiteBlocks++;
            aTurn = !aTurn;
        }

        // For the three types above the turn has already flipped here, as checkGameWon expects.
        checkGameWon(x, y);
	    return true;
    }

    /**
     * Begins a new game by clearing win flags, counters, replay and timer. A party game then only
     * places the start stones. Other types send the account key to the listener, and only a host
     * whose listener is not a DeferredGameOnline chooses the starter, makes the game id and places
     * the start stones.
     */
    public void startGame() {
        gameStarted = true;
        redWon = false;
        gameWon = false;
        whiteBlocks = 0;
        redBlocks = 0;
        replay = "";
        time = System.currentTimeMillis();
        if (gameType== GameType.PartyGame) {
            setStartBlocks();
        } else {
            glListener.submitPlayerID(WebInteraction.getAccountKey());
            if (master && !(glListener instanceof DeferredGameOnline)) {
                // The host alternates the starter each game by flipping startedGame; the opponent
                // is told it starts exactly when the host does not.
                startedGame = !startedGame;
                glListener.sendFirstPlayerMessage(!startedGame);
                setFirstPlayer(startedGame);
                gameID = HashGenerator.generateHash(System.nanoTime() + WebInteraction.getAccountKey());
                glListener.submitGameID(gameID);
                setStartBlocks();
            }
        }
    }

    /**
     * Math.random() * 4 cast to int gives 0 to 3, each picking one side neighbour of the origin,
     * with 0 falling to the default (-1, 0). The offset goes to the listener, when there is one,
     * and is used locally as well.
     */
    private void setStartBlocks() {
        Vector2i direction;
        switch ((int) (Math.random() * 4)) {
            case 1:
                direction = new Vector2i(0, 1);
                break;
            case 2:
                direction = new Vector2i(0, -1);
                break;
            case 3:
                direction = new Vector2i(1, 0);
                break;
            default:
                direction = new Vector2i(-1, 0);
        }
        if (glListener != null)
            glListener.sendStartBlock(direction);
        placeStartBlocks(direction.x, direction.y);
    }

    /**
     * Places the two opening stones on exec, 250 ms apart: the side to move at the origin, the
     * other side at (x, y). gameStarted is false during the first pause, so clicks are ignored
     * until it ends; as an exec task it runs after any result-saving task queued before it.
     */
    public void placeStartBlocks(final int x, final int y) {
        exec.submit(() -> {
            gameStarted = false;
            Util.sleep(250);
            gameInteraction.changeStatus(new Vector2i(0, 0), aTurn ? Block.Status.PlayerA : Block.Status.PlayerB);
            Util.sleep(250);
            gameStarted = true;
            gameInteraction.changeStatus(new Vector2i(x, y), !aTurn ? Block.Status.PlayerA : Block.Status.PlayerB);
        });
    }

    /**
     * Called when the game UI closes: input stops, and for single-player, multiplayer and deferred
     * games the listener is told.
     */
    @Override
    public void gameClosed() {
        gameStarted = false;
        if(gameType == GameType.MultiPlayer || gameType == GameType.SinglePlayer || gameType == GameType.DeferredGame){
            glListener.gameStoped();
        }
    }

    /**
     * Stops input because the opponent left; the board stays as it is.
     */
    public void stopGame() {
        gameStarted = false;
        setStatus("Opponent left game");
    }

    /**
     * Clears board, replay and pro-mode records and makes a new game id; win flags and counters
     * are left to startGame. Party and spectating games alternate the starter here: aTurn takes
     * the old !startedGame and startedGame flips, so after a game A started, B starts.
     */
    public void resetGame(){
        gameInteraction.reset();
        replay = "";
        gameID = HashGenerator.generateHash(System.nanoTime() + WebInteraction.getAccountKey());
        if (proMode) {
            NSWin = new ArrayList2d<>();
            SWNEWin = new ArrayList2d<>();
            NWSEWin = new ArrayList2d<>();
            WEWin = new ArrayList2d<>();
        }
        switch (gameType) {
            case PartyGame:
            case Spectating:
                aTurn = !startedGame;
                startedGame = !startedGame;
                setStatus((aTurn ? playerAColor : playerBColor) + " ones turn");
                break;
        }

    }

    /**
     * The listener is told first; only party and single-player games reset and start here, other
     * types leave the restart to the listener.
     */
    @Override
    public void gameRestarted() {
        if (glListener != null)
            glListener.gameRestarted();
        if(gameType.equals(GameType.PartyGame) || gameType.equals(GameType.SinglePlayer)){
            resetGame();
            startGame();
        }
    }

    public void resetGameRequested() {
        setStatus("Opponent wants to restart the game");
    }

    /**
     * Sets who moves first and who counts as starter for the pro-mode rules; true means the local
     * side A.
     */
    public void setFirstPlayer(boolean startPlayer){
        aTurn = startPlayer;
        startedGame = startPlayer;
        if(startPlayer){
            setStatus("Your turn");
        }else{
            setStatus("Opponents turn");
        }
    }


    public void setStatus(String status) {
        gameInteraction.setStatusString(status);
    }

    /**
     * Counts the win for A, or for B on any other status, shows the score and builds the
     * GameResult now from the values at the win. Upload and achievements run later on exec: the
     * upload is skipped for Online and DeferredGameOnline listeners, achievements only for
     * DeferredGameOnline.
     */
    private void saveResults(Block.Status s) {
        if (s.equals(Block.Status.PlayerA))
            playerAWins++;
        else
            playerBWins++;
        gameInteraction.setScore(playerAWins, playerBWins);
        GameResult result = new GameResult(s, redBlocks, whiteBlocks, proMode,
                System.currentTimeMillis() - time, startedGame, gameType, opponentID, gameID, replay, vereitelungCount);
        exec.submit(() -> {
            if ((!(glListener instanceof Online)) && !(glListener instanceof DeferredGameOnline)) {
                WebInteraction.submitGame(result);
            }
            if (!(glListener instanceof DeferredGameOnline))
                AchievementManager.getInstance().gamePlayed(result);
        });
    }

    /**
     * Records a result built elsewhere for achievements, on the same exec queue as saveResults.
     */
    public void gamePlayed(final GameResult gr){
        exec.submit(() -> {
            AchievementManager.getInstance().gamePlayed(gr);
        });
    }


    private void saveDebug(String s){
        try {
            new File(System.getProperty("user.home") + File.separator + "c4e").mkdirs();
            BufferedWriter log = new BufferedWriter(new FileWriter(new File(System.getProperty("user.home") + File.separator + "c4e" + File.separator + "delog.txt"), true));
            log.write(s+"\n");
            log.flush();
            log.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A local mark is shown and passed to the listener; markBlock below only shows a mark and does
     * not notify it.
     */
    @Override
    public void blockMarked(int x, int y) {
        gameInteraction.markBlock(new Vector2i(x, y));
        if(glListener != null){
            glListener.blockMarked(x, y);
        }
    }


    public void markBlock(int x, int y) {
        gameInteraction.markBlock(new Vector2i(x, y));
    }

    public void setMaster(boolean master){
        this.master = master;
    }

    @Override
    public GameType getGameType() {
        return gameType;
    }

    public  void setGameType(GameType type) {
        this.gameType = type;
    }

    public enum GameType{
        SinglePlayer,
        PartyGame,
        MultiPlayer,
        DeferredGame,
        Spectating
    }

    public void setProMode(boolean val) {
        proMode = val;
    }

    /**
     * Sets the turn without changing the status text; setPlayerTurn does both.
     */
    public void setATurn(boolean val) {
        aTurn = val;
    }

    public InteractionabelGame getGameInteraction() {
        return gameInteraction;
    }

    /**
     * The turn is set even after a win, but the status text changes only while the game is not
     * won.
     */
    public void setPlayerTurn(boolean turn) {
        aTurn = turn;
        if(gameWon)
            return;
        if (turn) {
            setStatus("Your turn");
        } else {
            setStatus("Opponents turn");
        }
    }

    public void setGameWon(boolean won) {
        gameWon = won;
    }

    /**
     * Applies a win decided outside the checks here: it blocks further moves, marks the row and
     * reports it to the UI, without changing the score or saving a result. The status is written
     * from A's view, "You" for PlayerA.
     */
    public void onGameWon(Block.Status winner, ArrayList<Vector2i> locations) {
        setGameWon(true);
        gameInteraction.markRow(winner, locations);
        gameInteraction.gameWon(winner, locations, gameType);
        setStatus((winner == Block.Status.PlayerA ? "You" : "Opponent") + " won");
    }
    /**
     * Also sets the counters that saveResults increments next, so a score passed in carries over.
     */
    public void setScore(Integer playerA, Integer playerB){
        gameInteraction.setScore(playerA, playerB);
        playerAWins = playerA;
        playerBWins = playerB;
    }
}
