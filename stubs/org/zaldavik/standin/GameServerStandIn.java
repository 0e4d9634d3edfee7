// Stands in for the game's two servers: the game server (NovaSocket protocol, port 22052) and the web server behind WebInteraction.
package org.zaldavik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.zaldavik.util.HashGenerator;
import org.zaldavik.util.NovaSocket;

/**
 * Both servers on 127.0.0.1, all state in memory. Start with {@link #start(int, int)} (0 = a free
 * port), point the clients at it with the system properties c5.game.server=127.0.0.1,
 * c5.rsa.public={@link #getPublicKey()} and c5.web.url={@link #getWebUrl()} (and
 * Online.DEFAULT_PORT for a game port other than 22052), stop with {@link #stop()}. One RSA key
 * pair serves every instance of a JVM, since a client JVM reads the public key once.
 */
public class GameServerStandIn {

	public static final String VERSION = "R3";
	private static final int WIN_POINTS = 3, LOSS_POINTS = 1, RANK_TOP = 10, RANK_AROUND = 2;
	private static KeyPair keyPair;

	private final SecureRandom random = new SecureRandom();
	private final ServerSocket gameSocket;
	private final HttpServer web;
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	// all below guarded by this
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Game> games = new LinkedHashMap<>();
	private final List<Account> waitlist = new ArrayList<>();
	private final Map<String, Conn> liveQueue = new HashMap<>();
	private final List<Map<String, String>> results = new ArrayList<>();
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		GameServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 22052, args.length > 1 ? Integer.parseInt(args[1]) : 8052);
		System.out.println("Game server 127.0.0.1:" + s.getGamePort() + ", web server " + s.getWebUrl() + ". Client settings:");
		System.out.println("-Dc5.game.server=127.0.0.1 -Dc5.rsa.public=" + getPublicKey() + " -Dc5.web.url=" + s.getWebUrl());
		Thread.currentThread().join();
	}

	public static GameServerStandIn start(int gamePort, int webPort) throws IOException {
		return new GameServerStandIn(gamePort, webPort);
	}

	private GameServerStandIn(int gamePort, int webPort) throws IOException {
		keyPair();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		gameSocket = new ServerSocket(gamePort, 50, local);
		web = HttpServer.create(new InetSocketAddress(local, webPort), 0);
		web.createContext("/", this::web);
		web.start();
		Thread t = new Thread(this::accept, "stand-in game server");
		t.setDaemon(true);
		t.start();
	}

	/** The RSA modulus in decimal: the value of c5.rsa.public. */
	public static String getPublicKey() {
		return ((RSAPublicKey) keyPair().getPublic()).getModulus().toString();
	}

	public int getGamePort() { return gameSocket.getLocalPort(); }
	public int getWebPort() { return web.getAddress().getPort(); }
	public String getWebUrl() { return "http://127.0.0.1:" + getWebPort() + "/"; }

	public void stop() {
		web.stop(0);
		try {
			gameSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Conn c : conns)
			c.close();
	}

	/** The results submitted through the web server, each as its form fields. */
	public synchronized List<Map<String, String>> getSubmittedResults() {
		return new ArrayList<>(results);
	}

	private static synchronized KeyPair keyPair() {
		if (keyPair == null) {
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
				keyPair = g.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return keyPair;
	}

	private static class Account {
		int id, wins, looses;
		String key, challenge, pwdHash, alias = "", googleId;
		final Set<Account> friends = new LinkedHashSet<>();

		int points() { return WIN_POINTS * wins + LOSS_POINTS * looses; }
		String name() { return alias.isEmpty() ? "Player " + id : alias; }
	}

	/** A live match (conns[0] is the master) or a deferred game; sides 0 and 1. */
	private static class Game {
		final String id;
		final boolean deferred;
		final Account[] players = new Account[2];
		final Conn[] conns = new Conn[2];
		final Map<Long, Integer> board = new LinkedHashMap<>();
		final int[] score = new int[2];
		final boolean[] removed = new boolean[2], resultDue = new boolean[2], restart = new boolean[2];
		boolean pro;
		int starter, turn, turnCount, winner = -1;
		long start, lastAction;
		Long last;
		List<Long> row;

		Game(String id, boolean deferred) {
			this.id = id;
			this.deferred = deferred;
		}
	}

	private class Conn implements Runnable {
		final Socket socket;
		Writer out;
		Account account;
		Game game;
		int side;
		boolean answered;

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				// a plain JVM's RSA: Conscrypt (first under Robolectric) gives a smaller output size than NovaSocket checks the key length against
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1PADDING", "SunJCE");
				rsa.init(Cipher.UNWRAP_MODE, keyPair().getPrivate());
				NovaSocket ns = new NovaSocket(socket, rsa);
				// the clients read bytes as chars (DataInputStream.readLine) and write UTF-8
				out = new OutputStreamWriter(ns.getOutputStream(), StandardCharsets.ISO_8859_1);
				BufferedReader in = new BufferedReader(new InputStreamReader(ns.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null)
					handle(this, line);
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			} finally {
				close();
				left(this);
			}
		}

		synchronized void send(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void accept() {
		while (!gameSocket.isClosed()) {
			try {
				Conn c = new Conn(gameSocket.accept());
				conns.add(c);
				Thread t = new Thread(c, "stand-in connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!gameSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	// ---- game server ----

	private synchronized void handle(Conn c, String line) {
		String[] p = line.split("~");
		if (c.account == null) {
			// one answer to the connect line; after a refusal the rest is ignored
			Account a = p.length > 4 && p[0].equals("connect") ? accounts.get(p[1]) : null;
			if (c.answered)
				return;
			c.answered = true;
			if (a == null || !a.challenge.equals(p[4]))
				c.send("kick~Login failed: unknown account or wrong password");
			else if (!p[2].equals(VERSION))
				c.send("kick~Please update the game");
			else {
				c.account = a;
				c.send("welcome");
			}
			return;
		}
		Account me = c.account;
		switch (p[0]) {
			case "join":
				join(c, p.length > 1 ? p[1] : "normal");
				break;
			case "startNewRandomDeferredGame":
				if (waitlist.contains(me)) {
					c.send("submitDeferredGameStatus~2");
				} else if (waitlist.isEmpty()) {
					waitlist.add(me);
					c.send("submitDeferredGameStatus~1");
				} else {
					attach(c, newDeferred(me, waitlist.remove(0)));
				}
				break;
			case "startNewDeferredGame":
				Account friend = p.length > 1 ? byId(p[1]) : null;
				if (friend == null || friend == me)
					c.send("kick~" + (friend == null ? "Unknown player" : "You can't play against yourself"));
				else
					attach(c, newDeferred(me, friend));
				break;
			case "startDeferredGame":
				Game g = p.length > 1 ? games.get(p[1]) : null;
				if (g == null || side(g, me) < 0 || g.removed[side(g, me)])
					c.send("kick~Game not found");
				else
					attach(c, g);
				break;
			case "getFriends":
				c.send(friends(me));
				break;
			case "addFriend":
				Account a = p.length > 1 ? byAlias(p[1]) : null;
				if (a == null)
					c.send("error~No player with the alias " + (p.length > 1 ? p[1] : ""));
				else if (a == me)
					c.send("error~You can't add yourself");
				else {
					me.friends.add(a);
					c.send(friends(me));
				}
				break;
			case "removeFriend":
				me.friends.removeIf(f -> p.length > 1 && f.alias.equals(p[1]));
				c.send(friends(me));
				break;
			case "getDeferredGames":
				c.send(deferredGames(me));
				break;
			case "removeDeferredGame":
				Game r = p.length > 1 ? games.get(p[1]) : null;
				if (r == null || side(r, me) < 0) {
					c.send("error~Game not found");
					break;
				}
				r.removed[side(r, me)] = true;
				if (r.removed[0] && r.removed[1])
					games.remove(r.id);
				c.send(deferredGames(me));
				break;
			case "getUpdate":
				int turns = 0;
				for (Game d : games.values())
					if (side(d, me) >= 0 && !d.removed[side(d, me)] && d.winner < 0 && d.turn == side(d, me))
						turns++;
				c.send("updateAnswer~" + (turns > 0) + "~" + turns);
				break;
			default:
				inGame(c, p, line);
		}
	}

	private void join(Conn c, String mode) {
		Conn w = liveQueue.remove(mode);
		if (w == null || w.socket.isClosed() || w == c) {
			liveQueue.put(mode, c);
			return;
		}
		Game g = new Game("L" + nextId++, false);
		g.pro = mode.equals("proMod");
		g.conns[0] = w;
		g.conns[1] = c;
		g.players[0] = w.account;
		g.players[1] = c.account;
		w.game = g;
		w.side = 0;
		c.game = g;
		c.side = 1;
		// the slave first, so it has started before the master's opening reaches it
		c.send("slave");
		c.send("startGame");
		w.send("master");
		w.send("startGame");
	}

	/** Moves, marks, chat, restart requests and the rest go to the other side of the game. */
	private void inGame(Conn c, String[] p, String line) {
		Game g = c.game;
		if (g == null)
			return;
		int me = c.side;
		switch (p[0]) {
			case "placeStone":
				if (!place(g, me, Integer.parseInt(p[1]), Integer.parseInt(p[2])))
					return;
				break;
			case "firstPlayer":
				if (!g.deferred && me == 0)
					g.starter = p[1].equals("1") ? 1 : 0;
				break;
			case "startBlock":
				if (!g.deferred && me == 0)
					newRound(g, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
				break;
			case "playerID":
				// the opponent learns the public id, not the account key
				line = "playerID~" + c.account.id;
				break;
			case "requestGameRestart":
				g.restart[me] = true;
				if (g.deferred ? g.winner >= 0 : g.restart[1 - me]) {
					restart(g);
					return;
				}
				break;
			case "changeGameType":
				return;
		}
		Conn other = g.conns[1 - me];
		if (other != null)
			other.send(line);
		// a deferred result after the winning move
		for (int i = 0; i < 2; i++)
			if (g.resultDue[i] && g.conns[i] != null)
				sendResult(g, i);
	}

	private boolean place(Game g, int me, int x, int y) {
		long cell = cell(x, y);
		if (g.winner >= 0 || g.turn != me || g.board.containsKey(cell))
			return !g.deferred;
		g.board.put(cell, me);
		g.turn = 1 - me;
		g.turnCount++;
		g.last = cell;
		g.lastAction = System.currentTimeMillis();
		List<Long> row = g.pro ? null : row(g, x, y, me);
		if (row != null) {
			g.winner = me;
			g.row = row;
			g.score[me]++;
			g.players[me].wins++;
			g.players[1 - me].looses++;
			g.resultDue[0] = g.resultDue[1] = g.deferred;
		}
		return true;
	}

	/** The run of at least five through (x, y), or null. */
	private static List<Long> row(Game g, int x, int y, int who) {
		int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		for (int[] d : dirs) {
			List<Long> row = new ArrayList<>();
			for (int s = -1; s <= 1; s += 2)
				for (int i = s > 0 ? 0 : 1; g.board.get(cell(x + s * i * d[0], y + s * i * d[1])) != null
						&& g.board.get(cell(x + s * i * d[0], y + s * i * d[1])) == who; i++)
					row.add(cell(x + s * i * d[0], y + s * i * d[1]));
			if (row.size() >= 5)
				return row;
		}
		return null;
	}

	/** Clears the board and sets the two opening stones: (0, 0) for the starter, (dx, dy) for the other. */
	private static void newRound(Game g, int dx, int dy) {
		g.board.clear();
		g.board.put(cell(0, 0), g.starter);
		g.board.put(cell(dx, dy), 1 - g.starter);
		g.turn = g.starter;
		g.winner = -1;
		g.row = null;
		g.last = null;
		g.restart[0] = g.restart[1] = false;
		g.start = g.lastAction = System.currentTimeMillis();
	}

	private void restart(Game g) {
		if (!g.deferred) {
			for (int i = 1; i >= 0; i--) {
				if (g.conns[i] != null) {
					g.conns[i].send("restartGame");
					g.conns[i].send("startGame");
				}
			}
			return;
		}
		// a new round of a finished deferred game, started by the loser
		g.starter = 1 - g.winner;
		newRandomRound(g);
		for (int i = 0; i < 2; i++)
			if (g.conns[i] != null)
				sendStatus(g, i);
	}

	private void newRandomRound(Game g) {
		int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		int[] d = dirs[random.nextInt(4)];
		newRound(g, d[0], d[1]);
	}

	private Game newDeferred(Account first, Account second) {
		Game g = new Game("D" + nextId++ + "x" + Integer.toHexString(random.nextInt()), true);
		g.players[0] = first;
		g.players[1] = second;
		newRandomRound(g);
		games.put(g.id, g);
		return g;
	}

	private void attach(Conn c, Game g) {
		if (c.game != null && c.game.conns[c.side] == c)
			c.game.conns[c.side] = null;
		int side = side(g, c.account);
		g.conns[side] = c;
		c.game = g;
		c.side = side;
		sendStatus(g, side);
	}

	/** "submitDeferredGameStatus~id~myTurn~proMode~won~x|y|status~..." with the free cells beside the stones; then last move, win and a due result. */
	private void sendStatus(Game g, int side) {
		StringBuilder b = new StringBuilder("submitDeferredGameStatus~").append(g.id).append('~')
				.append(g.winner < 0 && g.turn == side).append('~').append(g.pro).append('~').append(g.winner >= 0);
		Set<Long> free = new LinkedHashSet<>();
		for (Map.Entry<Long, Integer> e : g.board.entrySet()) {
			int x = x(e.getKey()), y = y(e.getKey());
			b.append('~').append(x).append('|').append(y).append('|').append(e.getValue() == side ? "PlayerA" : "PlayerB");
			for (long n : new long[] {cell(x + 1, y), cell(x - 1, y), cell(x, y + 1), cell(x, y - 1)})
				if (!g.board.containsKey(n))
					free.add(n);
		}
		for (long n : free)
			b.append('~').append(x(n)).append('|').append(y(n)).append("|Empty");
		Conn c = g.conns[side];
		c.send(b.toString());
		if (g.last != null)
			c.send("lastBlock~" + x(g.last) + "~" + y(g.last));
		if (g.winner >= 0) {
			StringBuilder w = new StringBuilder("gameWon~").append(g.winner == side ? "PlayerA" : "PlayerB");
			for (long n : g.row)
				w.append('~').append(x(n)).append('|').append(y(n));
			c.send(w.toString());
			if (g.resultDue[side])
				sendResult(g, side);
		}
	}

	/** "submitGameResult~winner~myStones~opponentStones~proMode~duration~started~gameType~opponentID~gameID~thwarted" */
	private void sendResult(Game g, int side) {
		g.resultDue[side] = false;
		int mine = 0, theirs = 0;
		for (int owner : g.board.values())
			if (owner == side)
				mine++;
			else
				theirs++;
		g.conns[side].send(String.join("~", "submitGameResult", g.winner == side ? "PlayerA" : "PlayerB",
				String.valueOf(mine - 1), String.valueOf(theirs - 1), String.valueOf(g.pro),
				String.valueOf(g.lastAction - g.start), String.valueOf(g.starter == side), "DeferredGame",
				String.valueOf(g.players[1 - side].id), g.id, "0"));
	}

	private synchronized void left(Conn c) {
		liveQueue.values().remove(c);
		Game g = c.game;
		if (g == null || g.conns[c.side] != c)
			return;
		g.conns[c.side] = null;
		Conn other = g.conns[1 - c.side];
		if (!g.deferred && other != null) {
			other.send("leave");
			other.game = null;
		}
	}

	private String friends(Account a) {
		StringBuilder b = new StringBuilder("friends");
		for (Account f : a.friends)
			b.append('~').append(f.id).append('|').append(f.alias).append('|').append(rank(f)).append('|').append(f.points());
		return b.toString();
	}

	/** "deferredGames~id|opponent|myTurn|turnCount|myScore|opponentScore|lastAction|opponentPlaying~..." */
	private String deferredGames(Account a) {
		StringBuilder b = new StringBuilder("deferredGames");
		for (Game g : games.values()) {
			int s = side(g, a);
			if (s < 0 || g.removed[s])
				continue;
			b.append('~').append(g.id).append('|').append(g.players[1 - s].alias).append('|').append(g.winner < 0 && g.turn == s)
					.append('|').append(g.turnCount).append('|').append(g.score[s]).append('|').append(g.score[1 - s])
					.append('|').append(g.lastAction).append('|').append(g.conns[1 - s] != null);
		}
		return b.toString();
	}

	private static int side(Game g, Account a) {
		return !g.deferred ? -1 : g.players[0] == a ? 0 : g.players[1] == a ? 1 : -1;
	}

	private static long cell(int x, int y) { return ((long) x << 32) | (y & 0xffffffffL); }
	private static int x(long cell) { return (int) (cell >> 32); }
	private static int y(long cell) { return (int) cell; }

	// ---- accounts and ranks ----

	private Account byId(String id) {
		for (Account a : accounts.values())
			if (String.valueOf(a.id).equals(id))
				return a;
		return null;
	}

	private Account byAlias(String alias) {
		for (Account a : accounts.values())
			if (!a.alias.isEmpty() && a.alias.equalsIgnoreCase(alias.trim()))
				return a;
		return null;
	}

	/** 1 + the number of players with more points. */
	private int rank(Account a) {
		int rank = 1;
		for (Account o : accounts.values())
			if (o.points() > a.points())
				rank++;
		return rank;
	}

	// ---- web server ----

	private static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void web(HttpExchange ex) throws IOException {
		int status = 200;
		String text;
		try {
			String path = ex.getRequestURI().getPath();
			text = answer(path.substring(path.lastIndexOf('/') + 1), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		} catch (Refused r) {
			status = r.status;
			text = r.getMessage();
		}
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				f.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	private synchronized String answer(String name, Map<String, String> f) {
		Account a = accounts.get(f.get("key"));
		switch (name) {
			case "register":
				a = new Account();
				a.id = nextId++;
				a.key = HashGenerator.generateHash(HashGenerator.generateSalt());
				a.challenge = HashGenerator.generateSalt();
				a.pwdHash = HashGenerator.generateHash("", a.key);
				accounts.put(a.key, a);
				return a.key + "\n" + a.challenge;
			case "rankList":
				return rankList(a);
		}
		if (a == null || !a.challenge.equals(f.get("pwd")))
			throw new Refused(403, "Login failed: unknown account or wrong password");
		switch (name) {
			case "submitGame":
				results.add(f);
				if ("SinglePlayer".equals(f.get("gameType"))) {
					if ("PlayerA".equals(f.get("winner")))
						a.wins++;
					else
						a.looses++;
				}
				return "ok";
			case "setAlias":
				String alias = f.getOrDefault("alias", "").trim();
				if (alias.length() < 3 || alias.length() > 12 || !alias.matches("[^~|\\p{Cntrl}]+"))
					throw new Refused(400, "An alias has 3 to 12 characters, without ~ and |");
				Account owner = byAlias(alias);
				if (owner != null && owner != a)
					throw new Refused(409, "Alias already in use");
				a.alias = alias;
				return "ok";
			case "changePassword":
				if (!a.pwdHash.equals(f.get("old")) || f.get("new") == null)
					throw new Refused(403, "Wrong password");
				a.pwdHash = f.get("new");
				a.challenge = HashGenerator.generateSalt();
				return a.challenge;
			case "linkGoogle":
				// the account that carries the id already, else this one, which gets it
				Account linked = a;
				for (Account o : accounts.values())
					if (o.googleId != null && o.googleId.equals(f.get("googleId")))
						linked = o;
				linked.googleId = f.get("googleId");
				return linked.key + "\n" + linked.challenge + "\n" + linked.alias;
		}
		throw new Refused(404, "Unknown request " + name);
	}

	/** The best players and the ones around the asking player, worst first, "rank\tname\twins\tlooses\tpoints\tcurrentUser(1|0)" a line. */
	private String rankList(Account me) {
		List<Account> ranked = new ArrayList<>();
		for (Account a : accounts.values())
			if (a.wins + a.looses > 0)
				ranked.add(a);
		ranked.sort((one, two) -> two.points() - one.points());
		int mine = ranked.indexOf(me);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ranked.size(); i++) {
			Account a = ranked.get(i);
			if (i < RANK_TOP || (mine >= 0 && Math.abs(i - mine) <= RANK_AROUND))
				b.insert(0, rank(a) + "\t" + a.name() + "\t" + a.wins + "\t" + a.looses + "\t" + a.points() + "\t" + (a == me ? 1 : 0) + "\n");
		}
		return b.toString();
	}
}
