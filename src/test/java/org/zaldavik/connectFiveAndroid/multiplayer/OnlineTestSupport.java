package org.zaldavik.connectFiveAndroid.multiplayer;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;
import org.zaldavik.standin.GameServerStandIn;
import org.zaldavik.util.NovaSocket;

/** The stand-in servers for a test, a second player speaking the game protocol, and board touches. */
final class OnlineTestSupport {

	/** Starts the stand-in on free ports and points the clients at it. */
	static GameServerStandIn startServer() throws IOException {
		final GameServerStandIn server = GameServerStandIn.start(0, 0);
		System.setProperty("c5.game.server", "127.0.0.1");
		System.setProperty("c5.rsa.public", GameServerStandIn.getPublicKey());
		System.setProperty("c5.web.url", server.getWebUrl());
		Online.NOVA6_SERVER = "127.0.0.1";
		Online.DEFAULT_PORT = server.getGamePort();
		return server;
	}

	/** A form POST to the web server; the answer text. */
	static String post(final GameServerStandIn server, final String name, final String... fields) throws IOException {
		final StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		final HttpURLConnection c = (HttpURLConnection) new URL(server.getWebUrl() + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void back(final AppDriver app) {
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.run(100);
	}

	static void waitForScene(final AppDriver app, final SceneType type) {
		AppDriver.waitUntil(type.name(), () -> app.activity.getCurrentScene().getSceneType() == type);
	}

	static void waitForText(final AppDriver app, final SceneType type, final String text) {
		AppDriver.waitUntil(text, () -> texts((Entity) app.activity.getScene(type)).contains(text));
	}

	/** The dialog on screen, once the UI thread has shown it. */
	static AlertDialog dialog() {
		AppDriver.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The n-th (from 1) child of the given class. */
	static <T> T child(final Entity parent, final Class<T> type, final int n) {
		for (int i = 0, found = 0; i < parent.getChildCount(); i++)
			if (type.isInstance(parent.getChildByIndex(i)) && ++found == n)
				return type.cast(parent.getChildByIndex(i));
		return null;
	}

	/** The app's account waits for a deferred game, the other player gets it and moves: the app's turn. */
	static void newTurnForApp(final Player app, final Player other) {
		app.send("startNewRandomDeferredGame~");
		app.await("submitDeferredGameStatus~1");
		other.send("startNewRandomDeferredGame~");
		other.send("placeStone~" + other.await("submitDeferredGameStatus~").split("~")[7].replace("|Empty", "").replace('|', '~'));
		other.send("getUpdate");
		other.await("updateAnswer");
	}

	/** Every text in an entity tree. */
	static List<String> texts(final Entity entity) {
		final List<String> texts = new ArrayList<>();
		if (entity instanceof Text)
			texts.add(((Text) entity).getText().toString());
		for (int i = 0; i < entity.getChildCount(); i++)
			texts.addAll(texts((Entity) entity.getChildByIndex(i)));
		return texts;
	}

	/** Taps the board cell until it holds a stone (a tap within 400 ms of the last one is ignored). */
	static void placeStone(final AppDriver app, final int x, final int y) {
		AppDriver.waitUntil("a stone at " + x + "|" + y, () -> {
			final Block b = app.activity.gameScene.getBlockList().get(x, y);
			if (b != null && !b.isEmpty())
				return true;
			if (b != null) {
				final float[] c = cameraOf(app, b);
				app.tap(c[0], c[1]);
			}
			return false;
		});
	}

	/** The camera coordinates of a cell's centre. */
	static float[] cameraOf(final AppDriver app, final Block b) {
		final float[] s = b.convertLocalToSceneCoordinates(b.getWidth() * 0.5f, b.getHeight() * 0.5f);
		return app.activity.myCamera.getCameraSceneCoordinatesFromSceneCoordinates(s[0], s[1]);
	}

	/** A player with an account of its own (or the given one), logged in to the game server. */
	static class Player {
		final String key, pwd;
		private final NovaSocket socket;
		private final PrintWriter out;
		private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

		Player(final GameServerStandIn server, final String alias) throws IOException {
			this(server, post(server, "register").split("\n"), alias);
			post(server, "setAlias", "alias", alias, "key", key, "pwd", pwd);
		}

		Player(final GameServerStandIn server, final String[] account, final String alias) throws IOException {
			key = account[0];
			pwd = account[1];
			socket = new NovaSocket("127.0.0.1", server.getGamePort());
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			final Thread reader = new Thread(() -> {
				try {
					final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					for (String line; (line = in.readLine()) != null; )
						lines.add(line);
				} catch (IOException ignored) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			send("connect~" + key + "~R3~" + alias + "~" + pwd);
		}

		void send(final String line) {
			out.print(line + "\n");
			out.flush();
		}

		/** The next line that starts with the given text; the lines before it are dropped. */
		String await(final String start) {
			final String[] found = new String[1];
			AppDriver.waitUntil("a line " + start, () -> {
				for (String line; found[0] == null && (line = lines.poll()) != null; )
					if (line.startsWith(start))
						found[0] = line;
				return found[0] != null;
			});
			return found[0];
		}

		void close() throws IOException {
			socket.close();
		}
	}
}
