package org.zaldavik.connectFiveAndroid.webInteraction;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.util.HashGenerator;

/**
 * Plain HTTP client of the game's web server (base address: system property c5.web.url). Each
 * request is a form-encoded POST to base + name, the answer plain UTF-8 text; a refusal comes as
 * an HTTP error status with the reason as text. Account requests carry key and pwd (the stored
 * password challenge). Requests run one at a time on one worker thread, so any thread may call,
 * the UI thread included, and an account is registered only once.
 */
public class WebInteraction {

	public static final String DEFAULT_URL = "http://game.server.example/";
	private static final int TIMEOUT = 10000;
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "WebInteraction");
		t.setDaemon(true);
		return t;
	});

	/**
	 * The stored account key; without one a new account is registered ("register" answers key
	 * and challenge, one a line) and stored. Null if that fails.
	 */
	public static String getAccountKey() {
		try {
			return run(WebInteraction::accountKey);
		} catch (WebInteractionException e) {
			Log.e("C5", "No account key: " + e.getMessage());
			return null;
		}
	}

	public static void submitGame(final GameResult r) {
		try {
			run(() -> account("submitGame", "winner", r.getWinner(), "redBlocks", r.getRedBlocks(),
					"whiteBlocks", r.getWhiteBlocks(), "proMode", r.isProMode(), "duration", r.getDuration(),
					"startedGame", r.isStartedGame(), "gameType", r.getGameType(), "opponentID", r.getOpponentID(),
					"gameID", r.getGameID(), "replay", r.getReplay(), "vereitelungCount", r.getVereitelungCount()));
		} catch (WebInteractionException e) {
			Log.e("C5", "Game result not submitted: " + e.getMessage());
		}
	}

	/**
	 * False if the alias is in use (HTTP 409).
	 */
	public static boolean setRankAlias(final String alias) throws WebInteractionException {
		try {
			run(() -> account("setAlias", "alias", alias));
			return true;
		} catch (WebInteractionException e) {
			if (e.getStatus() == HttpURLConnection.HTTP_CONFLICT)
				return false;
			throw e;
		}
	}

	/**
	 * Sends both passwords hashed with the account key as salt (an unset password is the empty
	 * one) and returns the new challenge the server answers, which the caller stores.
	 */
	public static String changePassword(final String oldPassword, final String newPassword) throws WebInteractionException {
		return run(() -> {
			final String key = accountKey();
			return account("changePassword", "old", HashGenerator.generateHash(oldPassword, key),
					"new", HashGenerator.generateHash(newPassword, key)).trim();
		});
	}

	/**
	 * Links the account to the id generated from the Google player id. The server answers key,
	 * password challenge and alias of the account that carries the id from then on (another
	 * install's, if one carries it already), one a line; all three are stored.
	 */
	public static void linkGoogleAccount(final String googleId) throws WebInteractionException {
		run(() -> {
			final String[] answer = account("linkGoogle", "googleId", googleId).split("\n", -1);
			if (answer.length < 3)
				throw new WebInteractionException(0, "Unexpected answer of the server");
			final Settings settings = Settings.getInstance();
			settings.setAccountKey(answer[0].trim());
			settings.setAccountPassword(answer[1].trim());
			settings.setAlias(answer[2].trim());
			return null;
		});
	}

	/**
	 * "rankList" answers one line per entry, "rank\tname\twins\tlooses\tpoints\tcurrentUser(1|0)",
	 * worst first, the order RankScene walks backwards. Empty on failure.
	 */
	public static RankEntry[] getRankList() {
		try {
			final String text = run(() -> post("rankList", form("key", Settings.getInstance().getAccountKey())));
			final ArrayList<RankEntry> list = new ArrayList<>();
			for (String line : text.split("\n")) {
				final String[] f = line.split("\t");
				if (f.length >= 6)
					list.add(new RankEntry(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
							Integer.parseInt(f[4]), f[5].equals("1")));
			}
			return list.toArray(new RankEntry[0]);
		} catch (WebInteractionException | RuntimeException e) {
			Log.e("C5", "No rank list: " + e.getMessage());
			return new RankEntry[0];
		}
	}

	private static <T> T run(Callable<T> request) throws WebInteractionException {
		try {
			return worker.submit(request).get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof WebInteractionException)
				throw (WebInteractionException) e.getCause();
			throw new WebInteractionException(String.valueOf(e.getCause()), e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WebInteractionException("Interrupted", e);
		}
	}

	// only on the worker thread
	private static String accountKey() throws WebInteractionException {
		final Settings settings = Settings.getInstance();
		if (settings.getAccountKey() == null) {
			final String[] answer = post("register", "").split("\n");
			if (answer.length < 2)
				throw new WebInteractionException(0, "Unexpected answer of the server");
			settings.setAccountPassword(answer[1].trim());
			settings.setAccountKey(answer[0].trim());
		}
		return settings.getAccountKey();
	}

	private static String account(String name, Object... params) throws WebInteractionException {
		final String key = accountKey();
		return post(name, form(params) + "&" + form("key", key, "pwd", Settings.getInstance().getAccountPassword()));
	}

	private static String form(Object... params) {
		final StringBuilder b = new StringBuilder();
		try {
			for (int i = 0; i < params.length; i += 2) {
				if (i > 0)
					b.append('&');
				b.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}

	private static String post(String name, String form) throws WebInteractionException {
		String base = System.getProperty("c5.web.url", DEFAULT_URL);
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(base.endsWith("/") ? base + name : base + "/" + name).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			final OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			final int status = c.getResponseCode();
			final String text = read(status < HttpURLConnection.HTTP_BAD_REQUEST ? c.getInputStream() : c.getErrorStream());
			if (status != HttpURLConnection.HTTP_OK)
				throw new WebInteractionException(status, text.isEmpty() ? "HTTP " + status : text);
			return text;
		} catch (IOException e) {
			throw new WebInteractionException("No connection to the server", e);
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			b.write(buf, 0, n);
		in.close();
		return b.toString("UTF-8");
	}
}
