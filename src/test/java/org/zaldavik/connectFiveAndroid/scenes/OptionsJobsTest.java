/*
 * Covers the options scene reached from the main menu: sound, music and vibration toggles, the
 * design switch, and the check interval. Each toggle is checked twice, in Settings and in its
 * effect: the sound manager's master volume, the music player held by ModMusicManager, the
 * vibrator, and the job pending in JobScheduler. Some tests stop the driver and start a new one
 * mid-test to show that a fresh launch applies the stored values. itemText is public static and is
 * also used from OptionsAccountJobTest.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Field;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.ModMusicManager;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.design.MoireMenuItem;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

/** Options (job 7 without alias and password), reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest {
	private AppDriver app;

	@After
	public void stop() {
		// The null check covers a test that fails before it assigns the driver. After a restart,
		// this stops the latest driver.
		if (app != null)
			app.stop();
	}

	/**
	 * A fresh launch taken straight to the options. The check waits on the scene type, because the
	 * tap's effect arrives asynchronously.
	 */
	private AppDriver startInOptions() {
		final AppDriver a = new AppDriver(false);
		a.tapMenuItem(MenuType.Options);
		AppDriver.waitUntil("options", () -> a.activity.getCurrentScene().getSceneType() == SceneType.SCENE_OPTIONS);
		return a;
	}

	/**
	 * settle() after the tap lets texts and settings catch up before the caller asserts.
	 */
	private void tap(final MenuType type) {
		app.tapMenuItem(type);
		app.settle();
	}

	/**
	 * Matches a menu item by ID against the MenuType's ordinal and returns null if none matches.
	 * The current scene must be a MenuScene, or the cast fails.
	 */
	public static String itemText(final AppDriver a, final MenuType type) {
		final MenuScene menu = (MenuScene) a.activity.getCurrentScene();
		for (int i = 0; i < menu.getMenuItemCount(); i++)
			if (menu.getMenuItem(i).getID() == type.ordinal())
				return ((ExtendedMenuItem) menu.getMenuItem(i)).getText().toString();
		return null;
	}

	/**
	 * Depth-first search: e itself is tested first, then each child in index order, and the first
	 * Text containing part wins; it returns null if there is none.
	 */
	static Text findText(final Entity e, final String part) {
		if (e instanceof Text && ((Text) e).getText().toString().contains(part))
			return (Text) e;
		for (int i = 0; i < e.getChildCount(); i++) {
			final Text t = findText((Entity) e.getChildByIndex(i), part);
			if (t != null)
				return t;
		}
		return null;
	}

	/**
	 * Reads ModMusicManager's private field by name through reflection, so renaming that field
	 * breaks these tests. The tests treat null as "music off".
	 */
	static Object musicPlayer() throws Exception {
		final Field f = ModMusicManager.class.getDeclaredField("resplayer");
		f.setAccessible(true);
		return f.get(ModMusicManager.getInstance());
	}

	@Test
	public void soundMusicAndVibrationAreStoredAndApplied() throws Exception {
		app = startInOptions();
		assertNotNull(musicPlayer());

		tap(MenuType.Sound);
		assertEquals("Sound: Off", itemText(app, MenuType.Sound));
		assertFalse(Settings.getInstance().isSoundOn());
		assertEquals(0f, app.activity.getSoundManager().getMasterVolume(), 0f);

		tap(MenuType.Music);
		assertFalse(Settings.getInstance().isMusicOn());
		assertNull(musicPlayer());

		final ShadowVibrator vibrator = shadowOf((Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE));
		tap(MenuType.Vibration);
		assertFalse(Settings.getInstance().isVibrating());
		// Clears the recorded vibrations so that only the following taps are measured. With
		// vibration off, the sound tap adds nothing; turning vibration back on gives one 25 ms
		// buzz.
		ShadowVibrator.reset();
		tap(MenuType.Sound);
		assertEquals(0, vibrator.getMilliseconds());
		assertEquals(1f, app.activity.getSoundManager().getMasterVolume(), 0f);
		tap(MenuType.Vibration);
		assertEquals(25, vibrator.getMilliseconds());

		// the next launch applies what is stored
		tap(MenuType.Music);
		// With music now on and sound off, the restart below must reproduce both.
		tap(MenuType.Sound);
		app.stop();
		app = startInOptions();
		assertEquals("Sound: Off", itemText(app, MenuType.Sound));
		assertEquals(0f, app.activity.getSoundManager().getMasterVolume(), 0f);
		assertEquals("Music: On", itemText(app, MenuType.Music));
		assertNotNull(musicPlayer());
	}

	@Test
	public void designSwitchTakesEffectAtNextLaunch() {
		app = startInOptions();
		assertEquals("Design: Default", itemText(app, MenuType.Design));
		tap(MenuType.Design);
		assertEquals("Design: Moir\u00e9", itemText(app, MenuType.Design));
		app.stop();

		app = new AppDriver(false);
		final MenuScene menu = (MenuScene) app.activity.getCurrentScene();
		// The first menu item's class shows that the stored design reached the new launch.
		assertTrue(menu.getMenuItem(0) instanceof MoireMenuItem);
		app.tapMenuItem(MenuType.Partygame);
		AppDriver.waitUntil("status", () -> findText(app.activity.gameHud, "ones turn") != null);
		assertEquals("Blue ones turn", findText(app.activity.gameHud, "ones turn").getText().toString());
	}

	/**
	 * Assumes a job with id 1337 is pending. Converts its interval from milliseconds to minutes,
	 * for example 10,800,000 / 60,000 = 180.
	 */
	private long pendingPeriodMinutes() {
		final JobInfo job = ((JobScheduler) app.activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1337);
		return job.getIntervalMillis() / 60000;
	}

	@Test
	public void checkIntervalCyclesAndReschedulesTheJob() {
		app = startInOptions();
		// 180 minutes matches the default "3 hours" label.
		assertEquals(180, pendingPeriodMinutes());
		assertEquals("Check Interval: 3 hours", itemText(app, MenuType.Interval));

		tap(MenuType.Interval);
		assertEquals("Check Interval: 12 hours", itemText(app, MenuType.Interval));
		assertEquals(720, pendingPeriodMinutes());
		tap(MenuType.Interval);
		// 2880 minutes is the 2 days step.
		assertEquals(2880, pendingPeriodMinutes());

		// 2 days wraps to off: nothing new is scheduled
		tap(MenuType.Interval);
		assertEquals("No game checks", itemText(app, MenuType.Interval));
		assertEquals(-1, Settings.getInstance().getPullInterval());
		// The 2-day job is still pending after switching off, so turning checks off does not
		// cancel it.
		assertEquals(2880, pendingPeriodMinutes());
		tap(MenuType.Interval);
		assertEquals("Check Interval: 1 min", itemText(app, MenuType.Interval));
		// From off, the cycle starts again at its smallest step.
		assertEquals(1, Settings.getInstance().getPullInterval());

		// a stored value outside the table restarts the cycle at off
		Settings.getInstance().setPullInterval(30);
		tap(MenuType.Interval);
		assertEquals(-1, Settings.getInstance().getPullInterval());
	}
}
