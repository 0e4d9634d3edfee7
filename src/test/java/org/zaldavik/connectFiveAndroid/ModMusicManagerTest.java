/*
 * Follows ModMusicManager by reading its private currentMod and resplayer fields through
 * reflection. The test starts the app and enters a party game, which moves one track on in a
 * rotation of four. After waiting for the second pattern it restarts the app and checks that both
 * the track and the paused position were kept. It ends by switching the music off and resetting,
 * then calling onUpdate directly.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peculiargames.andmodplug.MODResourcePlayer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;

/** Background music (job 10): it plays in a game, rotates the playlist and keeps its place over a restart. */
@RunWith(RobolectricTestRunner.class)
public class ModMusicManagerTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Any reflection failure becomes an AssertionError, so a renamed field fails the test.
	 */
	private static Object field(final String name) {
		try {
			final Field f = ModMusicManager.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(ModMusicManager.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int track() {
		return (Integer) field("currentMod");
	}

	private static MODResourcePlayer player() {
		return (MODResourcePlayer) field("resplayer");
	}

	@Test
	public void playsThePlaylistInRotationAndResumesAfterARestart() {
		app = new AppDriver(false);
		final int first = track();
		AppDriver.run(300);
		// After 300 ms in the menu the player's position is still 0.
		assertEquals("paused in the menu", 0, player().getCurrentPos());

		app.tapMenuItem(MenuType.Partygame);
		// Entering a game moves to the next of four tracks and wraps around, so track 3 is
		// followed by 0.
		AppDriver.waitUntil("next track", () -> track() == (first + 1) % 4);
		AppDriver.waitUntil("second pattern", () -> player().getCurrentPattern() >= 1);
		final int pattern = player().getCurrentPattern();
		app.stop();

		app = new AppDriver(false);
		assertEquals((first + 1) % 4, track());
		AppDriver.run(300);
		final int pos = player().getCurrentPos();
		// Positions step 1024 per pattern, so after the restart the position must be a whole
		// pattern at or beyond the saved one. With pattern 1 saved, 1024 or 2048 pass but 1500
		// does not.
		assertTrue("paused at the saved pattern: " + pos, pos >= pattern * 1024 && pos % 1024 == 0);

		// music switched off while an engine tick that checks the track is under way
		ModMusicManager.getInstance().setMusicOn(false);
		ModMusicManager.getInstance().reset();
		ModMusicManager.getInstance().onUpdate(0.02f);
	}
}
