package org.zaldavik.connectFiveAndroid.multiplayer;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;
import org.zaldavik.standin.GameServerStandIn;
import org.zaldavik.util.NovaSocket;

/** A second player speaking the game protocol, and board touches. */
final class OnlineTestSupport {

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
			if (b != null)
				app.tapCell(x, y);
			return false;
		});
	}

	/** A player with an account of its own (or the given one), logged in to the game server. */
	static class Player {
		final String key, pwd;
		private final NovaSocket socket;
		private final PrintWriter out;
		private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

		Player(final GameServerStandIn server, final String alias) throws IOException {
			this(server, ServerDriver.account(alias, 0), alias);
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
