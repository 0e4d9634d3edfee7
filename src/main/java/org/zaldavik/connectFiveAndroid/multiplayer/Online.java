/*
 * Plays the protocol against a game server over a TCP socket. startLoading connects on a new
 * thread, sends a connect line carrying account key, version, alias and password, then
 * startListening sends a join request and reads lines until the stream ends, passing each to
 * onMessageReceived. While loading is true, start, kick and error lines also notify the loading
 * listeners before the base dispatch runs. stopLoading and gameStoped close the socket, which ends
 * the read loop; an IOException raised after the close is not printed.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;
import org.zaldavik.util.NovaSocket;
import org.zaldavik.util.Util;

public class Online extends Multiplayer {

    /**
     * Host comes from the system property c5.game.server when set; both fields are static and
     * non-final, so assigning them affects later connections.
     */
    public static String NOVA6_SERVER = System.getProperty("c5.game.server", "game.server.example");
    public static int DEFAULT_PORT = 22052;
    protected NovaSocket serverConnection;
    /**
     * Created lazily on the first send from the socket's output stream; a send before
     * serverConnection exists throws inside the try, and the message is lost.
     */
    PrintWriter printWriter;
    /**
     * True from startLoading until a start line arrives or the host cannot be resolved.
     */
    protected boolean loading;

    public Online() {

        color = Block.Status.PlayerA;
    }

    /**
     * Lines seen during loading still go on to super afterwards, so the start line both ends
     * loading and starts the game.
     */
    @Override
    protected void onMessageReceived(String msg) {

        String[] parts = msg.split(DELIMITER);

        if (loading) {
            try {
                switch (parts[0]) {
                    case START_GAME_MESSAGE:
                        loading = false;
                        for (LoadingListener l : loadingListeners) {
                            l.loadingDone();
                        }
                        break;
                    // Setting loadingStoped keeps the finally block of startListening from adding
                    // a generic connection error after this kick reason.
                    case KICK_MESSAGE:
                        for (LoadingListener l : loadingListeners) {
                            l.errorOccurred(parts[1]);
                        }
                        loadingStoped = true;
                        break;
                    // This does not set loadingStoped, so if the connection then ends while still
                    // loading, listeners also receive the generic connection error.
                    case ERROR_OCCURED:
                        for (LoadingListener l : loadingListeners) {
                            l.errorOccurred(parts[1]);
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onMessageReceived(msg);
    }

    @Override
    public void sendMessage(String message) {
        try {
            if (printWriter == null)
                printWriter = new PrintWriter(serverConnection.getOutputStream());
            printWriter.println(message);

            printWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the pieces with no separator, so callers must include DELIMITER themselves; a
     * call with one String resolves to the fixed-arity overload above.
     */
    public void sendMessage(String... message) {
        try {
            if (printWriter == null)
                printWriter = new PrintWriter(serverConnection.getOutputStream());
            StringBuilder b = new StringBuilder();
            for (String str : message) {
                b.append(str);
            }
            printWriter.println(b.toString());

            printWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startListening() {
        try {
            DataInputStream in = new DataInputStream(serverConnection.getInputStream());

            // The join request's game type comes from gameLogic.proMode, so the game logic must be
            // set before startLoading.
            sendMessage(JOIN_GAME_MESSAGE + DELIMITER + ((gameLogic.proMode) ? GAME_TYPE_PROMOD : GAME_TYPE_NORMAL));
            for (LoadingListener l : loadingListeners) {
                l.statusChanged("Waiting for Opponent");
            }

            while (serverConnection.isConnected() && !serverConnection.isClosed()) {
                String str = in.readLine();
                Log.d("C5", "Empfangen: " + str);
                // end of stream: the server has closed the connection
                if (str == null)
                    break;
                onMessageReceived(str);
            }
            System.out.println("Client.startListening()");
            gameLogic.setStatus("Serverconnection closed");
        } catch (Exception e) {
            // A read that fails because stopLoading or gameStoped closed the socket ends quietly,
            // though the finally block still runs.
            if (e instanceof IOException && serverConnection.isClosed()) {
                return;
            }
            e.printStackTrace();
        } finally {
            // once the game has started, the end of the connection is no loading error
            if (loadingStoped || !loading)
                return;
            for (LoadingListener l : loadingListeners) {
                l.errorOccurred("Error while connecting to the Server");
            }
        }
    }

    /**
     * Closing with no connection yet throws NullPointerException, which is caught and not printed.
     */
    @Override
    public void gameStoped() {
        super.gameStoped();

        try {
            serverConnection.close();
        } catch (Exception e) {
            if (serverConnection != null)
                e.printStackTrace();
        }
    }

    /**
     * Listeners are told about the start on the calling thread; connecting and reading happen on
     * the new thread.
     */
    @Override
    public void startLoading() {
        loading = true;
        for (LoadingListener l : loadingListeners) {
            l.loadingStarted();
        }
        for (LoadingListener l : loadingListeners) {
            l.statusChanged("Connecting to Server");
        }

        new Thread(() -> {

            try {
                serverConnection = new NovaSocket(new Socket(NOVA6_SERVER, DEFAULT_PORT));

                // Covers stopLoading being called while the socket was still being created, when
                // there was nothing yet for it to close.
                if (loadingStoped) {
                    serverConnection.close();
                    return;
                }
                // Produces "connect~<account key>~R3~<alias>~<password>" as one line.
                sendMessage(Util.buildString(CONNECT_MESSAGE, DELIMITER, WebInteraction.getAccountKey(),
                        DELIMITER, VERSION, DELIMITER, Settings.getInstance().getAlias(),
                        DELIMITER, Settings.getInstance().getAccountPassword()));
                startListening();

            } catch (UnknownHostException e) {
                // An unresolvable host clears loading before reporting.
                if (loadingStoped)
                    return;
                loading = false;
                for (LoadingListener l : loadingListeners) {
                    l.errorOccurred("An Error with the connection occured");

                }
                e.printStackTrace();
            } catch (IOException e) {
                // Other connection failures are reported while loading stays true.
                if (loadingStoped)
                    return;
                for (LoadingListener l : loadingListeners) {
                    l.errorOccurred("An Error with the connection occured");

                }
            }
        }).start();
    }

    /**
     * Before the socket exists, the close attempt throws NullPointerException, which is caught;
     * the connecting thread then sees the flag and closes the socket itself.
     */
    @Override
    public void stopLoading() {
        super.stopLoading();

        try {
            serverConnection.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

}
