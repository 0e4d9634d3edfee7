/*
 * Translates between local game events and a line-based text protocol whose fields are joined by
 * DELIMITER. Outgoing listener callbacks build a message and pass it to the abstract sendMessage.
 * Subclasses feed each incoming line to onMessageReceived, which splits it and dispatches on the
 * first field, mostly to the Gamelogic. Chat text has its delimiters swapped for a placeholder
 * before sending and restored on receipt, so it survives the split. setGameLogic must be called
 * before messages arrive, because the dispatch cases other than chat and nickname lines go through
 * gameLogic.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import java.util.ArrayList;

import org.zaldavik.connectFiveAndroid.AndroidGuiStuff;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.ChatListener;
import org.zaldavik.connectFiveAndroid.GameLogicListener;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.Vector2i;
import org.zaldavik.util.Util;

/**
 * As a GameLogicListener it turns local moves into outgoing messages; as a ChatListener it is the
 * outgoing path for locally typed chat.
 */
public abstract class Multiplayer implements GameLogicListener, ChatListener {

    /**
     * Sent in the connect line and compared with incoming GAME_VERSION lines; a mismatch stops the
     * game.
     */
    public static final String VERSION = "R3";

    /**
     * Protocol tags: each line starts with one of these, followed by its arguments separated by
     * DELIMITER.
     */
    static final String START_BLOCK_MESSAGE = "startBlock";
    static final String PLACE_STONE_MESSAGE = "placeStone";
    static final String ADD_FRIEND = "addFriend";
    static final String REMOVE_FRIEND = "removeFriend";
    static final String START_GAME_MESSAGE = "startGame";
    static final String RESTART_GAME_MESSAGE = "restartGame";
    static final String CHANGE_GAME_TYPE_MESSAGE = "changeGameType";
    static final String GET_UPDATE = "getUpdate";
    static final String GET_FRIENDS = "getFriends";
    static final String GET_DEFERRED_GAMES = "getDeferredGames";

    static final String END_GAME_MESSAGE = "endGame";
    static final String DEFERRED_GAMES = "deferredGames";
    static final String START_DEFERRED_GAME = "startDeferredGame";
    static final String START_NEW_DEFERRED_GAME = "startNewDeferredGame";
    static final String START_NEW_RANDOM_DEFERRED_GAME = "startNewRandomDeferredGame";
    static final String SUBMIT_DEFERRED_GAME_STATUS = "submitDeferredGameStatus";
    static final String SUBMIT_GAME_RESULT = "submitGameResult";
    static final String FRIENDS = "friends";
    static final String LAST_BLOCK_MESSAGE = "lastBlock";
    static final String ADD_EMPTY_BLOCK = "addEmptyBlock";
    static final String PLAYERS_TURN = "playersTurn";
    static final String BLOCK_MARKED_MESSAGE = "markBlock";
    static final String RESTART_GAME_REQUEST = "requestGameRestart";
    static final String CHAT_MESSAGE = "chat";
    static final String GAMEID_MESSAGE = "gameID";
    static final String FIRST_PLAYER_MESSAGE = "firstPlayer";
    static final String JOIN_GAME_MESSAGE = "join";
    static final String LEAVE_GAME_MESSAGE = "leave";
    static final String SLAVE_MESSAGE = "slave";
    static final String MASTER_MESSAGE = "master";
    static final String PLAYERID_MESSAGE = "playerID";
    static final String GAME_VERSION = "version";
    static final String CONNECT_MESSAGE = "connect";
    static final String PLAYERNICK_MESSAGE = "playerNick";
    static final String KICK_MESSAGE = "kick";
    static final String CHANGE_BLOCK_STATUS = "changeBlockStatus";
    static final String GAME_WON_MESSAGE = "gameWon";

    /**
     * Handled only by Online, and only while it is still loading.
     */
    static final String ERROR_OCCURED = "error";


    /**
     * Used as a regular expression by split and replaceAll; "~" has no special regex meaning, so
     * it matches literally, which a metacharacter such as "|" would not.
     */
    static final String DELIMITER = "~";
    /**
     * Stands in for DELIMITER inside chat text so that the text stays a single field.
     */
    static final String DELIMITER_ENCODED = "%DeliMitEr%";
    /**
     * Sent as the game type in the join request and also accepted as incoming tags that set
     * gameLogic.proMode.
     */
    static final String GAME_TYPE_PROMOD = "proMod";
    static final String GAME_TYPE_NORMAL = "normal";
    protected String PRO_MODE = "proMode";
    protected String NORMAL_MODE = "normalMode";
    protected String ACCEPT = "yes";
    protected String DISCLAIM = "no";
    protected Gamelogic gameLogic;
    protected ArrayList<LoadingListener> loadingListeners = new ArrayList<>();
    protected ArrayList<ChatListener> chatListeners = new ArrayList<>();
    protected Block.Status color;
    protected String desiredGameMode;
    /**
     * Set by stopLoading; Online checks it to abandon a connection attempt and to suppress loading
     * error reports.
     */
    protected boolean loadingStoped;

    /**
     * Online calls these listeners from its connection thread, not from the thread that registered
     * them.
     */
    public void addloadingListener(LoadingListener l) {
        loadingListeners.add(l);
    }

    public void addChatListener(ChatListener l) {
        chatListeners.add(l);
    }

    @Override
    public void setGameLogic(Gamelogic gameLogic) {
        this.gameLogic = gameLogic;
    }

    /**
     * Here this only raises the flag; Online also closes the socket.
     */
    public void stopLoading() {
        loadingStoped = true;
    }

    /**
     * Unknown tags match no case and are ignored. Any parse failure, missing field or unknown
     * status name throws inside the try and is only printed, so a malformed line is dropped and
     * later lines are still handled. Example: "placeStone~3~7" splits into ["placeStone","3","7"]
     * and calls blockPlaced(3, 7).
     */
    protected void onMessageReceived(String msg) {

        System.out.println("EMPFANGEN: " + msg);

        // split drops trailing empty fields, so "requestGameRestart~" becomes a single element; an
        // empty line gives [""], which matches no case.
        String[] parts = msg.split(DELIMITER);

        try {
            switch (parts[0]) {
                case PLACE_STONE_MESSAGE:
                    gameLogic.blockPlaced(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    break;
                case START_BLOCK_MESSAGE:
                    gameLogic.placeStartBlocks(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    break;
                case START_GAME_MESSAGE:
                    gameLogic.startGame();
                    break;
                // gameStoped is the hook that Online uses to close its socket after the logic has
                // stopped.
                case END_GAME_MESSAGE:
                    gameLogic.stopGame();
                    gameStoped();
                    break;
                case RESTART_GAME_MESSAGE:
                    gameLogic.resetGame();
                    break;
                case RESTART_GAME_REQUEST:
                    gameLogic.resetGameRequested();
                    break;
                case GAME_TYPE_PROMOD:
                    gameLogic.proMode = true;
                    writeChatMessage("Gamemode: Promode");
                    break;
                case GAME_TYPE_NORMAL:
                    gameLogic.proMode = false;
                    break;
                case BLOCK_MARKED_MESSAGE:
                    gameLogic.markBlock(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    break;
                case PLAYERID_MESSAGE:
                    gameLogic.opponentID = parts[1];
                    break;
                case PLAYERNICK_MESSAGE:
                    writeChatMessage("Opponent: " + parts[1]);
                    break;
                case GAMEID_MESSAGE:
                    gameLogic.gameID = parts[1];
                    break;
                case FIRST_PLAYER_MESSAGE:
                    // Only the value 1 means this player goes first; any other number means false.
                    gameLogic.setFirstPlayer(Integer.parseInt(parts[1]) == 1);
                    break;
                case GAME_VERSION:
                    // On a mismatch the game is stopped and gameStoped runs, which in Online
                    // closes the connection.
                    if (!parts[1].equals(VERSION)) {
                        gameLogic.setStatus("Different game versions detected - disconnecting");
                        writeChatMessage("Different game versions detecting - disconnecting");
                        AndroidGuiStuff.showToast("Different game versions detecting - disconnecting");
                        gameLogic.stopGame();
                        gameStoped();
                    }
                    break;
                case LEAVE_GAME_MESSAGE:
                    gameLogic.setStatus("Opponent left!");
                    writeChatMessage("Opponent left!");
                    break;
                case MASTER_MESSAGE:
                    gameLogic.setMaster(true);
                    break;
                case SLAVE_MESSAGE:
                    gameLogic.setMaster(false);
                    break;
                case KICK_MESSAGE:
                    gameLogic.setStatus(parts[1]);
                    break;
                case CHAT_MESSAGE:
                    // Undoes the encoding done by onChatMessageRecieved on the sending side.
                    parts[1] = parts[1].replaceAll(DELIMITER_ENCODED, DELIMITER);
                    writeChatMessage(parts[1]);
                    break;
                case CHANGE_BLOCK_STATUS:
                    // These length guards leave the message without any effect instead of letting
                    // an index failure reach the catch.
                    if (parts.length < 4)
                        return;
                    gameLogic.changeBlockStatus(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Block.Status.valueOf(parts[3]));
                    break;
                case ADD_EMPTY_BLOCK:
                    if (parts.length < 3)
                        return;
                    gameLogic.addEmptyBlock(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    break;
                case PLAYERS_TURN:
                    if (parts.length < 2)
                        return;
                    gameLogic.setPlayerTurn(Boolean.parseBoolean(parts[1]));
                    break;
                // Layout: the winner's status name, then one "x|y" field per winning cell.
                // Example: "gameWon~PlayerA~3|4~4|5" gives status PlayerA and cells (3,4) and
                // (4,5); a cell field without "|" adds null to the list.
                case GAME_WON_MESSAGE:
                    if (parts.length < 2)
                        return;
                    ArrayList<Vector2i> winningBlocks = new ArrayList<>();
                    for (int i = 2; i < parts.length; i++) {
                        winningBlocks.add(parseBlock(parts[i]));
                    }
                    gameLogic.onGameWon(Block.Status.valueOf(parts[1]), winningBlocks);
                    break;
                case LAST_BLOCK_MESSAGE:
                    gameLogic.getGameInteraction().changeLastAddedBlock(new Vector2i(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pipe is escaped because split takes a regex, in which a bare "|" means alternation. A
     * non-numeric part throws NumberFormatException, which reaches the catch in onMessageReceived.
     */
    private Vector2i parseBlock(String part) {
        String[] parts = part.split("\\|");
        if (parts.length < 2)
            return null;
        return new Vector2i(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * Delivers one complete protocol line; Online writes it to the server socket.
     */
    public abstract void sendMessage(String message);

    @Override
    public void stonePlaced(int x, int y) {
        sendMessage(Util.buildString(PLACE_STONE_MESSAGE
                + DELIMITER + x + DELIMITER + y));
    }

    @Override
    public void gameStoped() {

    }

    /**
     * Sends two lines: the receiver stores the first as its opponentID and shows the nickname from
     * the second in chat.
     */
    @Override
    public void submitPlayerID(String id) {
        sendMessage(PLAYERID_MESSAGE + DELIMITER + id);
        sendMessage(PLAYERNICK_MESSAGE + DELIMITER + Settings.getInstance().getAlias());
    }

    @Override
    public void submitGameID(String id) {
        sendMessage(GAMEID_MESSAGE + DELIMITER + id);
    }

    public abstract void startLoading();

    @Override
    public void gameRestarted() {
        // The trailing delimiter adds an empty field that the receiver's split drops.
        sendMessage(RESTART_GAME_REQUEST + DELIMITER);
    }


    @Override
    public void changeGameMode(String mode) {
        sendMessage(CHANGE_GAME_TYPE_MESSAGE + DELIMITER + mode);
    }

    @Override
    public void blockMarked(int x, int y) {
        sendMessage(BLOCK_MARKED_MESSAGE + DELIMITER + x + DELIMITER + y + DELIMITER);
    }

    @Override
    public void sendStartBlock(Vector2i startBlock) {
        sendMessage(START_BLOCK_MESSAGE + DELIMITER + startBlock.x + DELIMITER + startBlock.y + DELIMITER);
    }

    @Override
    public void sendFirstPlayerMessage(boolean firstPlayer) {
        // Encodes the flag as 1 or 0, matching the decoding of FIRST_PLAYER_MESSAGE above.
        sendMessage(FIRST_PLAYER_MESSAGE + DELIMITER + ((firstPlayer) ? 1 : 0));
    }

    /**
     * Example: "a~b" is sent as "chat~a%DeliMitEr%b", so the receiver's split still yields exactly
     * two fields.
     */
    @Override
    public void onChatMessageRecieved(String msg) {
        msg = msg.replaceAll(DELIMITER, DELIMITER_ENCODED);
        sendMessage(CHAT_MESSAGE + DELIMITER + msg);
    }

    /**
     * Used both for incoming chat and for local notices such as opponent name and version errors;
     * each registered listener receives the text in order.
     */
    public void writeChatMessage(final String msg) {
        for (ChatListener l : chatListeners) {
            l.onChatMessageRecieved(msg);
        }
    }

    @Override
    public void gameWon(Block.Status status) {

    }

}
