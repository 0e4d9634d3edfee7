/*
 * Checks how WebInteraction passes on the web server's answers and a missing server. A taken alias
 * makes setRankAlias return false. An invalid alias or a wrong password throws
 * WebInteractionException carrying the HTTP status and the server's message, and a refused
 * password change leaves the stored password unchanged. With the URL set to loopback port 1, the
 * account key is null, setRankAlias throws with status 0, and the rank list is empty.
 */
package org.zaldavik.connectFiveAndroid.webInteraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.Settings;

/** The web server's refusals and a missing server, as WebInteraction hands them on. */
@RunWith(RobolectricTestRunner.class)
public class WebInteractionTest extends ServerAppTest {
	/**
	 * Fails if the request returns normally; exceptions other than WebInteractionException are
	 * passed through and fail the test too.
	 */
	private static void assertRefused(final int status, final String message, final ThrowingRunnable request) {
		try {
			request.run();
			fail("not refused: " + message);
		} catch (WebInteractionException e) {
			assertEquals(status, e.getStatus());
			assertEquals(message, e.getMessage());
		}
	}

	interface ThrowingRunnable {
		void run() throws WebInteractionException;
	}

	@Test
	public void refusalsReachTheCaller() throws Exception {
		ServerDriver.account("Used", 0);
		// A spaced, lower-case spelling of a taken alias still counts as taken: false, not an
		// exception.
		assertFalse(WebInteraction.setRankAlias(" used "));
		assertRefused(400, "An alias has 3 to 12 characters, without ~ and |", () -> WebInteraction.setRankAlias("a|b"));
		final String challenge = Settings.getInstance().getAccountPassword();
		assertRefused(403, "Wrong password", () -> WebInteraction.changePassword("wrong", "new"));
		assertEquals(challenge, Settings.getInstance().getAccountPassword());
	}

	@Test
	public void noServer() throws Exception {
		// Nothing is expected to listen on loopback port 1, so every request fails to connect.
		System.setProperty("c5.web.url", "http://127.0.0.1:1/");
		assertNull(WebInteraction.getAccountKey());
		assertRefused(0, "No connection to the server", () -> WebInteraction.setRankAlias("Alias"));
		assertEquals(0, WebInteraction.getRankList().length);
	}
}
