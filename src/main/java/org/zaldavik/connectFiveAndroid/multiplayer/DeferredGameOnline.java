/*
 * Runs one online deferred-game session on top of Online. startListening picks the start request
 * from the constructor used: resume a known game, open a new one against a friend, or find a
 * random opponent. It then reads server lines until the stream ends and passes each to
 * onMessageReceived. That method replays a game's board from a status message and builds results,
 * then always hands the message on to Online's handler as well. It shares gameLogic,
 * loadingListeners and the loading flags with Online.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.util.Log;
import android.util.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.Vector2i;
import org.zaldavik.connectFiveAndroid.webInteraction.GameResult;

public class DeferredGameOnline extends Online {

    /**
     * At most one of game and friend is set; both null selects random matchmaking.
     */
    private DeferredGameManager.DeferredGame game;
    private DeferredGameManager.Friend friend;

    public DeferredGameOnline(DeferredGameManager.DeferredGame game) {
        if(game == null) throw new NullPointerException();
        this.game = game;
    }

    public DeferredGameOnline(DeferredGameManager.Friend friend) {
        if(friend == null) throw new NullPointerException();
        this.friend = friend;
    }

    public DeferredGameOnline() { }

    @Override
    protected void onMessageReceived(String message) {
        String[] args = message.split(DELIMITER);

        if(args[0].equals(SUBMIT_DEFERRED_GAME_STATUS)) {
            // Header, game id, first player, pro mode, game won, then one token per placed block;
            // eight fields mean three blocks in fields five to seven.
            if(args.length > 5) {
                // ignore the status of any other game than the one requested
                if(game != null && !game.getGameID().equals(args[1])) return;

                gameLogic.gameID = args[1];
                gameLogic.setFirstPlayer(Boolean.parseBoolean(args[2]));
                gameLogic.setProMode(Boolean.parseBoolean(args[3]));
                gameLogic.setGameWon(Boolean.parseBoolean(args[4]));

                LinkedList<Pair<Vector2i, Block.Status>> nodes = new LinkedList<Pair<Vector2i, Block.Status>>();
                for (int i = 5; i < args.length; i++) {
                    // addFirst reverses the order, so the last block token ends up first; a token
                    // parseBlock rejects is added as null.
                    nodes.addFirst(parseBlock(args[i]));
                }

                super.onMessageReceived(START_GAME_MESSAGE);
                gameLogic.getGameInteraction().reset(nodes);
            }
            else if(args.length == 2) {
                if(args[1].equals("1")) {
                    for (LoadingListener l: loadingListeners) {
                        l.errorOccurred("You have been added to the waitlist.");
                    }
                } else if(args[1].equals("2")) {
                    for (LoadingListener l: loadingListeners) {
                        l.errorOccurred("You're already on the waitlist.");
                    }
                }
                loadingStoped = true;
            }
        }
        if(args[0].equals(SUBMIT_GAME_RESULT)) {
            // Fields one to ten map onto GameResult in order, with an empty string in the eleventh
            // slot; a bad value throws out of startListening's read loop.
            if(args.length >= 11) {
                GameResult result = new GameResult(Block.Status.valueOf(args[1]),
                                Integer.valueOf(args[2]),
                                Integer.valueOf(args[3]),

                                Boolean.valueOf(args[4]),
                                Long.valueOf(args[5]),

                                Boolean.valueOf(args[6]),
                                Gamelogic.GameType.valueOf(args[7]),

                                args[8],
                                args[9],

                                "",
                                Integer.valueOf(args[10]));
                gameLogic.gamePlayed(result);
            }
        }
        // Every message, including those handled above, still reaches the parent handler.
        super.onMessageReceived(message);
    }

    @Override
    protected void startListening() {
        try {
            //streams declaration
            DataInputStream in = new DataInputStream(serverConnection.getInputStream());

            if(game != null) {
                sendMessage(START_DEFERRED_GAME, DELIMITER, game.getGameID());
                // The resumed game's score is preset from the list entry, own score first.
                gameLogic.setScore(game.getScore().first, game.getScore().second);
            } else if(friend != null) {
                sendMessage(START_NEW_DEFERRED_GAME, DELIMITER, friend.getID());
            } else {
                sendMessage(START_NEW_RANDOM_DEFERRED_GAME, DELIMITER);
            }

            if(game != null || friend != null) {
                for (LoadingListener l: loadingListeners) {
                    l.statusChanged("Loading the Game");
                }
            } else {
                for (LoadingListener l: loadingListeners) {
                    l.statusChanged("Looking if there's already an opponent waiting.");
                }
            }

            String message;

            // The loop ends when the connection closes, reading throws or the server ends the
            // stream.
            while(serverConnection.isConnected() && !serverConnection.isClosed()) {
                message = in.readLine();
                Log.d("C5", "Empfangen: " + message);
                // Null means the server closed the stream.
                if(message == null) break;
                onMessageReceived(message);
            }
            gameLogic.setStatus("Serverconnection closed");
        } catch (Exception ex) {
            // An IOException after the connection was closed is expected here and is not printed.
            if(!(ex instanceof IOException && serverConnection.isClosed()))
            ex.printStackTrace();
        } finally {
            // Listeners get a connection error unless a waitlist notice already stopped loading or
            // the game has started.
            if(!loadingStoped && loading) {
                for (LoadingListener l: loadingListeners) {
                    l.errorOccurred("Error while connecting to the Server");
                }
            }
        }
    }

    /**
     * Expects "x|y|status", for example "3|7|" followed by a Block.Status name; fewer than three
     * fields give null, while a non-numeric coordinate or an unknown status throws.
     */
    private Pair<Vector2i, Block.Status> parseBlock(String text) {
        String[] fields = text.split("\\|");

        if(fields.length < 3) return null;
        else return new Pair<>(new Vector2i(Integer.parseInt(fields[0]), Integer.parseInt(fields[1])), Block.Status.valueOf(fields[2]));
    }
}
