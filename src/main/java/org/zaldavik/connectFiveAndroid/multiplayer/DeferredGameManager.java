/*
 * Caches the player's friends and deferred games, fetched from the game server as single lines of
 * "~"-separated tokens. triggerRefresh runs recieveData on a new thread. It logs in on one
 * connection and asks for friends before games, because each game's opponent is looked up by name
 * in friendsList. Listeners added with addDataArrivedListener are called once when that fetch
 * ends, or at once if it already has. The other server calls wrap their exchange in a Request and
 * pass it to sendRequest, which opens its own connection and logs in first.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.util.Log;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;
import org.zaldavik.util.NovaSocket;
import org.zaldavik.util.NovaSocketException;
import org.zaldavik.util.Util;

public class DeferredGameManager {

    /**
     * Null until a refresh or a friend request has filled it; addFriend and removeFriend replace
     * it with the list the server returns.
     */
    private List<Friend> friendsList;
    /**
     * Starts empty so a copy can be made before any fetch; replaced only by a list that has been
     * fully parsed and sorted.
     */
    private List<DeferredGame> gameList = new ArrayList<>();
    private static volatile DeferredGameManager instance;
    /**
     * False from the start of triggerRefresh until its fetch has ended, whether or not it
     * succeeded; set true under the same lock addDataArrivedListener holds.
     */
    private volatile boolean dataArrived = false;
    /**
     * Cleared by triggerRefresh and set only when recieveData fails, so after a refresh it is null
     * exactly when the fetch succeeded.
     */
    private Exception lastException;
    /**
     * Listeners waiting for the current fetch, created on first need and emptied after notifying,
     * so each is called once.
     */
    private List<DataArrivedListener> listenerList;

    /**
     * The exception is null when the data loaded; the call runs on the fetching thread, or on the
     * caller's thread if the data had already arrived.
     */
    public interface DataArrivedListener {
        void onDataArrived(DeferredGameManager manager, Exception e);
    }

    private DeferredGameManager() { }
    public static DeferredGameManager getInstance() {
        if(instance == null) {
            instance = new DeferredGameManager();
        }
        return instance;
    }

    /**
     * The flags are reset before the thread starts, so a listener added right after this call
     * waits for the new result instead of getting the previous one.
     */
    public void triggerRefresh() {
        lastException = null;
        dataArrived = false;

        new Thread(() -> {
            long time = System.currentTimeMillis();
            recieveData();
            Log.d("C5", "recieving Data: " + (System.currentTimeMillis() - time));
            // Sharing the lock with addDataArrivedListener means a listener is either queued
            // before the flag is set and notified here, or sees the flag and is called directly.
            synchronized (DeferredGameManager.this) {
                dataArrived = true;
                if(listenerList != null) {
                    for (DataArrivedListener listener : listenerList)
                        listener.onDataArrived(DeferredGameManager.this, getLastException());

                    listenerList.clear();
                }
            }
        }).start();
    }

    /**
     * Any failure, network, header mismatch or malformed field, is logged and kept in
     * lastException; gameList then keeps its previous contents.
     */
    private void recieveData() {
        try (NovaSocket socket = new NovaSocket(Online.NOVA6_SERVER, Online.DEFAULT_PORT)) {
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            DataInputStream in = new DataInputStream(socket.getInputStream());

            logIn(in, out);

            //Friends
            out.write(buildMessage(Multiplayer.GET_FRIENDS));
            out.flush();
            // A header starting with Multiplayer.FRIENDS, then one "id|name|rank|points" token per
            // friend; "7|ann|3|120" becomes a Friend with id "7", name "ann", rank 3 and 120
            // points.
            String friends = in.readLine();

            friendsList = new ArrayList<>();
            StringTokenizer tokenizer = new StringTokenizer(friends, "~");


            check(tokenizer.nextToken(),Multiplayer.FRIENDS);
            while(tokenizer.hasMoreElements()) {
                // The pipe is escaped because split takes a regular expression; a token with fewer
                // than four fields throws and ends the whole fetch.
                String[] split = tokenizer.nextToken().split("\\|");
                friendsList.add(new Friend(split[0], split[1], Integer.parseInt(split[2]), Integer.parseInt(split[3])));
            }

            //Deferred Games
            out.write(buildMessage(Multiplayer.GET_DEFERRED_GAMES));
            out.flush();
            String deferredGames = in.readLine();

            // This local list shadows the field, so the shared list is swapped only after every
            // token parsed and the sort finished.
            List<DeferredGame> gameList = new ArrayList<>();
            tokenizer = new StringTokenizer(deferredGames, "~");
            check(tokenizer.nextToken(),Multiplayer.DEFERRED_GAMES);
            while(tokenizer.hasMoreTokens()) {
                String[] split = tokenizer.nextToken().split("\\|");
                // Fields are game id, opponent name, my turn, turn count, my score, opponent's
                // score, time of last action, opponent playing now; the opponent is null when no
                // friend has that name.
                gameList.add(new DeferredGame(split[0], split[1], getFriendByName(split[1]), Boolean.parseBoolean(split[2]), Integer.parseInt(split[3]), Integer.parseInt(split[4]), Integer.parseInt(split[5]), Long.parseLong(split[6]), Boolean.parseBoolean(split[7])));
            }

            // Descending by timeOfLastAction, so the most recently touched game comes first.
            Collections.sort(gameList, DeferredGame.COMPERATOR_LAST_ACTION);
            this.gameList = gameList;
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.showTrace();
            lastException = ex;
        }
    }

    /**
     * Throws unless line begins with expectedStart. For "kick~banned" the exception's second
     * argument is "banned"; for any other mismatch it is the whole line.
     */
    private static void check(String line, String expectedStart) throws NovaSocketException {

        if(!line.startsWith(expectedStart)) {
            if(line.startsWith("kick~"))
                throw new NovaSocketException("wrong message recieved (expected: "+expectedStart+" ): "+line, line.substring(5));
            else
                throw new NovaSocketException("wrong message recieved (expected: "+expectedStart+" ): "+line, line);
        }
    }

    /**
     * The connect/welcome handshake that opens every connection: account key, version, alias and
     * password, answered by a line starting with "welcome".
     */
    private static void logIn(DataInputStream in, BufferedWriter out) throws IOException, NovaSocketException {
        out.write(buildMessage(
                Multiplayer.CONNECT_MESSAGE,
                WebInteraction.getAccountKey(),
                Multiplayer.VERSION,
                Settings.getInstance().getAlias(),
                Settings.getInstance().getAccountPassword()));
        out.flush();

        String welcome = in.readLine();
        check(welcome, "welcome");
    }

    /**
     * Expects "updateAnswer~<boolean>~<int>" and returns (yourTurn, turnCount). Returns null on
     * any failure, so callers must handle null.
     */
    public static Pair<Boolean, Integer> lookForUpdates() {
        try {
            // Runs on a connection sendRequest has already logged in; a missing token throws,
            // which the outer catch turns into null.
            Request<Pair<Boolean, Integer>> request = new Request<Pair<Boolean, Integer>>() {

                @Override
                public Pair<Boolean, Integer> execute(DataInputStream in, BufferedWriter out) throws Exception {
                    out.write(buildMessage(Multiplayer.GET_UPDATE));
                    out.flush();
                    String answer = in.readLine();
                    StringTokenizer tokenizer = new StringTokenizer(answer, "~");
                    check(tokenizer.nextToken(), "updateAnswer");
                    Boolean yourTurn = Boolean.parseBoolean(tokenizer.nextToken());
                    Integer turnCount = Integer.parseInt(tokenizer.nextToken());
                    return new Pair<>(yourTurn, turnCount);
                }
            };

            sendRequest(request);

            return request.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            Util.showTrace();
            return null;
        }
    }

    /**
     * On success friendsList becomes the full list the server returns. A reply starting with
     * "error" becomes a NovaSocketException carrying the server's reason; any other failure
     * becomes a generic one, and friendsList is left unchanged.
     */
    public void addFriend(final String alias) throws NovaSocketException {
        Log.d("C5", "addFriend");
        try {
            Request<ArrayList<Friend>> request = new Request<ArrayList<Friend>>() {

                @Override
                public ArrayList<Friend> execute(DataInputStream in, BufferedWriter out) throws Exception {
                    out.write(buildMessage(Multiplayer.ADD_FRIEND, alias));
                    out.flush();

                    ArrayList<Friend> list = new ArrayList<>();

                    String friends = in.readLine();
                    StringTokenizer tokenizer = new StringTokenizer(friends, "~");

                    String token = tokenizer.nextToken();
                    // Tested before check so the caller gets the server's reason instead of a
                    // header mismatch.
                    if(token.startsWith("error")) {
                        throw new NovaSocketException("Can't add Friend: " + tokenizer.nextToken());
                    }

                    check(token,Multiplayer.FRIENDS);
                    while(tokenizer.hasMoreElements()) {
                        String[] split = tokenizer.nextToken().split("\\|");
                        list.add(new Friend(split[0], split[1], Integer.parseInt(split[2]), Integer.parseInt(split[3])));
                    }
                    return list;
                }
            };

            sendRequest(request);

            this.friendsList = request.getResult();
        } catch (NovaSocketException e) {
            // Rethrown as is so the server's message survives; the general catch below would
            // otherwise wrap it.
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.showTrace();
            throw new NovaSocketException("Unknowen", "An unknowen error occured");
        }
    }

    /**
     * Same exchange and reply format as addFriend, but failures are only logged: the caller gets
     * no signal and friendsList keeps its old contents.
     */
    public void removeFriend(final String alias) {
        Log.d("C5", "removeFriend");
        try {
            Request<ArrayList<Friend>> request = new Request<ArrayList<Friend>>() {

                @Override
                public ArrayList<Friend> execute(DataInputStream in, BufferedWriter out) throws Exception {
                    out.write(buildMessage(Multiplayer.REMOVE_FRIEND, alias));
                    out.flush();

                    ArrayList<Friend> list = new ArrayList<>();

                    String friends = in.readLine();
                    StringTokenizer tokenizer = new StringTokenizer(friends, "~");

                    String token = tokenizer.nextToken();
                    if(token.startsWith("error")) {
                        throw new NovaSocketException("Can't remove Friend: " + tokenizer.nextToken());
                    }

                    check(token,Multiplayer.FRIENDS);
                    while(tokenizer.hasMoreElements()) {
                        String[] split = tokenizer.nextToken().split("\\|");
                        list.add(new Friend(split[0], split[1], Integer.parseInt(split[2]), Integer.parseInt(split[3])));
                    }
                    return list;
                }
            };

            sendRequest(request);

            this.friendsList = request.getResult();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.showTrace();
        }
    }

    /**
     * The reply is the updated game list in the refresh format, parsed and sorted the same way,
     * with opponents matched against the current friendsList; failures are only logged and leave
     * gameList as it was.
     */
    public void removeDeferredGame(final String gameID) {
        Log.d("C5", "removeDeferredGame");
        try {
            Request<ArrayList<DeferredGame>> request = new Request<ArrayList<DeferredGame>>() {

                @Override
                public ArrayList<DeferredGame> execute(DataInputStream in, BufferedWriter out) throws Exception {
                    out.write(buildMessage("removeDeferredGame", gameID));
                    out.flush();

                    ArrayList<DeferredGame> list = new ArrayList<>();

                    String games = in.readLine();
                    StringTokenizer tokenizer = new StringTokenizer(games, "~");

                    String token = tokenizer.nextToken();
                    if(token.startsWith("error")) {
                        throw new NovaSocketException("Can't remove DeferredGame: " + tokenizer.nextToken());
                    }

                    check(token,Multiplayer.DEFERRED_GAMES);
                    while(tokenizer.hasMoreTokens()) {
                        String[] split = tokenizer.nextToken().split("\\|");
                        for (String s : split) {
                            System.out.println(s);
                        }
                        list.add(new DeferredGame(split[0], split[1], getFriendByName(split[1]), Boolean.parseBoolean(split[2]), Integer.parseInt(split[3]), Integer.parseInt(split[4]), Integer.parseInt(split[5]), Long.parseLong(split[6]), Boolean.parseBoolean(split[7])));
                    }

                    Collections.sort(list, DeferredGame.COMPERATOR_LAST_ACTION);
                    return list;
                }
            };

            sendRequest(request);

            this.gameList = request.getResult();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.showTrace();
        }
    }

    /**
     * Appends "~" after every parameter and ends with a newline, so ("a", "b") gives "a~b~\n"; no
     * parameters give an empty string without a newline.
     */
    private static String buildMessage(String ... params) {
        if(params.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (String s : params) {
            builder.append(s);
            builder.append('~');
        }
        builder.append("\n");
        return builder.toString();
    }

    /**
     * One exchange on an already logged-in connection; the result stays null unless execute
     * returns normally.
     */
    private abstract static class Request<R> {

        private R result;

        public R getResult() {
            return result;
        }

        protected abstract R execute(DataInputStream in, BufferedWriter out) throws Exception;

        public void executeRequest(DataInputStream in, BufferedWriter out) throws Exception {
            this.result = execute(in, out);
        }
    }

    /**
     * Opens a fresh connection per request with the same logIn handshake as the refresh.
     * Any exception propagates to the caller.
     */
    private static void sendRequest(Request<?> request) throws Exception {
        try (NovaSocket socket = new NovaSocket(Online.NOVA6_SERVER, Online.DEFAULT_PORT)) {
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            DataInputStream in = new DataInputStream(socket.getInputStream());

            logIn(in, out);

            request.executeRequest(in, out);
        }
    }

    /**
     * Called right away on the caller's thread once a fetch has ended; otherwise queued until the
     * running or next refresh finishes.
     */
    public synchronized void addDataArrivedListener(DataArrivedListener listener) {
        if(dataArrived) {
            listener.onDataArrived(DeferredGameManager.this, getLastException());
        } else {
            if(listenerList == null)
                listenerList = new LinkedList<>();

            listenerList.add(listener);
        }
    }

    public List<Friend> getPlayingFriends() {
        return friendsList;
    }

    /**
     * Returns a copy, so callers can reorder it without affecting the stored list. It is empty
     * until a refresh has fetched the games.
     */
    public List<DeferredGame> getOngoingDeferredGames() { return new ArrayList<>(gameList); }

    public Exception getLastException() {
        return lastException;
    }

    private Friend getFriendByName(String name) {
        for(Friend f: friendsList) {
            if(f.getName().equals(name)) return f;
        }
        return null;
    }

    /**
     * One game row as the server reported it; without setters, a refresh builds new objects rather
     * than updating these.
     */
    public static class DeferredGame {
        /**
         * Uses the sign of the long difference instead of casting it to int; one at 100 and two at
         * 250 give 150, so 1, and two sorts first.
         */
        public final static Comparator<DeferredGame> COMPERATOR_LAST_ACTION =  (one, two) -> {
                long diff = two.timeOfLastAction - one.timeOfLastAction;
                if(diff > 0) {
                    return 1;
                } else if(diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            };

        private String gameID, opponentsName;
        private Friend opponent;
        private boolean myTurn, opponentCurrentlyPlaying;
        private Pair<Integer, Integer> score;
        private int turnCount;
        private long timeOfLastAction;

        public DeferredGame(String gameID, String opponentsName, Friend opponent, boolean myTurn, int turnCount, int myScore, int opponentScore, long timeOfLastAction, boolean opponentCurrentlyPlaying) {
            this.gameID = gameID;
            this.opponentsName = opponentsName;
            this.opponent = opponent;
            this.myTurn = myTurn;
            this.turnCount = turnCount;
            this.score = new Pair<>(myScore, opponentScore);
            this.timeOfLastAction = timeOfLastAction;
            this.opponentCurrentlyPlaying = opponentCurrentlyPlaying;
        }

        /**
         * all friendly players will get a Friend Object
         * The other players will get a DeferredGame object where the getOpponent method will return null
         */
        public Friend getOpponent() {
            return opponent;
        }

        public String getOpponentsName() {
            return opponentsName;
        }

        public String getGameID() {
            return gameID;
        }
        public long getTimeOfLastAction() { return timeOfLastAction; }
        public boolean isPlayersTurn() { return myTurn; }
        public Pair<Integer, Integer> getScore() { return score; }
        public int getTurnCount() {return turnCount; }
        public boolean isOpponentCurrentlyPlaying() { return opponentCurrentlyPlaying; }
    }

    public static class Friend {
        private String name;
        private String id;
        private int rank, point;

        public Friend(String id, String name, int rank, int point) {
            this.name = name;
            this.id = id;
            this.rank = rank;
            this.point = point;
        }
        public String getName() { return name; }
        public int getPoints() { return point; }
        public int getRank() { return rank; }
        public String getID() { return id; }
    }
}
