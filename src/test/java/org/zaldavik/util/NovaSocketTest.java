/*
 * Tests the encrypted socket pair NovaSocket and NovaServerSocket. In the first test, 160
 * NovaSocket clients on 16 threads each complete the handshake with GameServerStandIn and read its
 * login refusal. In the second, a NovaServerSocket built from GameServerStandIn's private key
 * exchanges one line each way with a NovaSocket client. It then receives a hand-built hello whose
 * AES key is wrapped with an unrelated RSA key, and accept() must throw IOException. Clients find
 * the server's public key through the c5.rsa.public system property, so both tests set it before
 * connecting.
 */
package org.zaldavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.junit.Test;
import org.zaldavik.standin.GameServerStandIn;

public class NovaSocketTest {

	/** Clients opened on several threads at once (as the app does) each get through the key exchange and talk encrypted. */
	@Test
	public void clientsConnectingTogetherEachTalkToTheServer() throws Exception {
		final GameServerStandIn server = GameServerStandIn.start(0, 0);
		System.setProperty("c5.rsa.public", GameServerStandIn.getPublicKey());
		// 160 tasks on 16 threads means about ten rounds of overlapping connections, exercising
		// concurrent handshakes.
		final ExecutorService threads = Executors.newFixedThreadPool(16);
		try {
			final List<Future<String>> answers = new ArrayList<>();
			for (int i = 0; i < 160; i++)
				answers.add(threads.submit(() -> {
					final NovaSocket socket = new NovaSocket("127.0.0.1", server.getGamePort());
					final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
					// A login for an account that doesn't exist, so each client should get the
					// same kick line.
					out.write("connect~nobody~R3~~none\n");
					out.flush();
					final String answer = new DataInputStream(socket.getInputStream()).readLine();
					socket.close();
					return answer;
				}));
			for (Future<String> answer : answers)
				assertEquals("kick~Login failed: unknown account or wrong password", answer.get(10, TimeUnit.SECONDS));
		} finally {
			threads.shutdownNow();
			server.stop();
		}
	}

	/** The project's own server socket with the stand-in's private key, on a free port. */
	private static NovaServerSocket serverSocket(final int port) throws Exception {
		System.setProperty("c5.rsa.public", GameServerStandIn.getPublicKey());
		// Invokes GameServerStandIn's non-public keyPair with a null target, so it must be static.
		// Its private half matches the public key set just above.
		final Method keys = GameServerStandIn.class.getDeclaredMethod("keyPair");
		keys.setAccessible(true);
		final File key = File.createTempFile("rsa", ".key");
		key.deleteOnExit();
		// The private key is serialized into a temporary file, because NovaServerSocket takes a
		// key file; the file is deleted when the JVM exits.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(key))) {
			out.writeObject(((KeyPair) keys.invoke(null)).getPrivate());
		}
		return new NovaServerSocket(port, key);
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the OS choose a port, which is released again when the socket
		// closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** NovaServerSocket takes the client's magic byte, key and IV, and the two talk; a key wrapped for another server's key is refused. */
	@Test
	public void serverSocketHandshakes() throws Exception {
		final int port = freePort();
		final NovaServerSocket server = serverSocket(port);
		final ExecutorService thread = Executors.newSingleThreadExecutor();
		try {
			// The server side reads first and then replies, mirroring the client below, which
			// writes first and then reads.
			final Future<String> heard = thread.submit(() -> {
				final NovaSocket socket = server.accept();
				final String line = new DataInputStream(socket.getInputStream()).readLine();
				socket.getOutputStream().write("welcome\n".getBytes(StandardCharsets.UTF_8));
				socket.getOutputStream().flush();
				return line;
			});
			final NovaSocket client = new NovaSocket("127.0.0.1", port);
			client.getOutputStream().write("connect~R3\n".getBytes(StandardCharsets.UTF_8));
			client.getOutputStream().flush();
			assertEquals("welcome", new DataInputStream(client.getInputStream()).readLine());
			assertEquals("connect~R3", heard.get(10, TimeUnit.SECONDS));
			client.close();

			// a client that holds another server's public key
			final Future<?> refused = thread.submit(() -> server.accept());
			final KeyPairGenerator pairs = KeyPairGenerator.getInstance("RSA");
			pairs.initialize(2048);
			// Only the public half of this fresh 2048-bit pair is used, so the server cannot
			// unwrap the key.
			final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			rsa.init(Cipher.WRAP_MODE, pairs.generateKeyPair().getPublic());
			final KeyGenerator aes = KeyGenerator.getInstance("AES");
			aes.init(256);
			final byte[] wrapped = rsa.wrap(aes.generateKey());
			final ByteArrayOutputStream hello = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(hello);
			// Hello layout: one byte, then a 4-byte big-endian length and the wrapped key, then
			// length 16 and 16 zero bytes as the IV (one AES block).
			out.write(0xAE);
			out.writeInt(wrapped.length);
			out.write(wrapped);
			out.writeInt(16);
			out.write(new byte[16]);
			try (Socket raw = new Socket("127.0.0.1", port)) {
				raw.getOutputStream().write(hello.toByteArray());
				try {
					refused.get(10, TimeUnit.SECONDS);
					fail("accepted a key it can't unwrap");
				} catch (ExecutionException e) {
					// Requires exactly IOException, not a subclass, as the cause of the failed
					// accept.
					assertEquals(IOException.class, e.getCause().getClass());
				}
			}
		} finally {
			thread.shutdownNow();
			server.close();
		}
	}
}
