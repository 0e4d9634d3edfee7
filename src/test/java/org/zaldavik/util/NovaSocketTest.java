package org.zaldavik.util;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.zaldavik.standin.GameServerStandIn;

public class NovaSocketTest {

	/** Clients opened on several threads at once (as the app does) each get through the key exchange and talk encrypted. */
	@Test
	public void clientsConnectingTogetherEachTalkToTheServer() throws Exception {
		final GameServerStandIn server = GameServerStandIn.start(0, 0);
		System.setProperty("c5.rsa.public", GameServerStandIn.getPublicKey());
		final ExecutorService threads = Executors.newFixedThreadPool(16);
		try {
			final List<Future<String>> answers = new ArrayList<>();
			for (int i = 0; i < 160; i++)
				answers.add(threads.submit(() -> {
					final NovaSocket socket = new NovaSocket("127.0.0.1", server.getGamePort());
					final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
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
}
