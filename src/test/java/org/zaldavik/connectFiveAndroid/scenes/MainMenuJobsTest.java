/*
 * Drives the app from launch under Robolectric through AppDriver, with one driver per test that
 * stop() ends afterwards. The first test starts a driver that opens on the tutorial, pages it with
 * horizontal swipes, and checks that a forward swipe past the last page returns to the main menu
 * and clears the show-tutorial setting. The second test starts on the main menu. It checks that
 * the privacy button starts a VIEW intent for the privacy page, and that the info scene's sprite
 * follows a vertical drag.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

/** Tutorial (job 2), info screen and privacy page (job 8), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {
	/**
	 * Each test assigns this before doing anything else, because stop() calls it unconditionally
	 * after every test.
	 */
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	/** The main menu's n-th ButtonSprite: 0 info, 1 privacy. */
	private ButtonSprite button(final int n) {
		// AppDriver.child is given n + 1, so the info button (n = 0) is requested as 1 and the
		// privacy button as 2.
		return AppDriver.child((Entity) app.activity.getCurrentScene(), ButtonSprite.class, n + 1);
	}

	private void swipe(final float fromX, final float toX) {
		// Every swipe is horizontal at mid-height: one DOWN, a single MOVE straight to the end
		// point, then UP.
		final float y = DisplayProperties.displayHeightF * 0.5f;
		app.touch(MotionEvent.ACTION_DOWN, fromX, y);
		app.touch(MotionEvent.ACTION_MOVE, toX, y);
		app.touch(MotionEvent.ACTION_UP, toX, y);
	}

	private void waitForPage(final int page) {
		// Polls until the last child of the tutorial scene, which is drawn on top, shows
		// images[page]; page must be a valid index into TutorialScene.images.
		final Entity scene = (Entity) app.activity.getScene(SceneType.SCENE_TUTORIAL);
		// the page on top
		AppDriver.waitUntil("tutorial page " + page, () -> ((Sprite) scene.getChildByIndex(scene.getChildCount() - 1)).getTextureRegion() == TutorialScene.images[page]);
	}

	private SceneType current() {
		return app.activity.getCurrentScene().getSceneType();
	}

	@Test
	public void tutorialSwipesForwardAndBackAndLeavesPastTheLastPage() {
		app = new AppDriver(true);
		final float w = DisplayProperties.displayWidthF;
		waitForPage(0);
		swipe(0.2f * w, 0.8f * w); // back on the first page stays
		// Right-to-left swipes go forward, taking pages 1 through 4 in turn.
		for (int page = 1; page < 5; page++) {
			swipe(0.8f * w, 0.2f * w);
			waitForPage(page);
		}
		swipe(0.2f * w, 0.8f * w);
		waitForPage(3);
		swipe(0.8f * w, 0.2f * w);
		waitForPage(4);
		// On page 4 the scene is still the tutorial and the flag is still set, so only the next
		// forward swipe leaves.
		assertEquals(SceneType.SCENE_TUTORIAL, current());
		assertTrue(Settings.getInstance().isShowTutorial());
		swipe(0.8f * w, 0.2f * w);
		AppDriver.waitUntil("main menu, flag cleared", () -> current() == SceneType.SCENE_MENU_MAIN && !Settings.getInstance().isShowTutorial());
	}

	@Test
	public void infoScrollsAndPrivacyOpensTheBrowser() {
		app = new AppDriver(false);
		app.tap(button(1));
		AppDriver.waitUntil("privacy intent", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
		// The earlier peek leaves the intent queued; getNextStartedActivity takes it off the queue
		// for the checks.
		final Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Connect_Five_AndroidActivity.PRIVACY_PAGE, intent.getDataString());

		app.tap(button(0));
		AppDriver.waitUntil("info", () -> current() == SceneType.SCENE_INFO);
		final Sprite info = (Sprite) ((Entity) app.activity.getCurrentScene()).getChildByIndex(0);
		final float top = info.getY();
		final float x = DisplayProperties.displayWidthF * 0.5f;
		// The finger travels 120 px in total, but the assertion expects the sprite to move 100.
		// Only the step between the two MOVE events counts, not the 20 px from DOWN to the first
		// MOVE.
		app.touch(MotionEvent.ACTION_DOWN, x, 100);
		app.touch(MotionEvent.ACTION_MOVE, x, 120);
		app.touch(MotionEvent.ACTION_MOVE, x, 220);
		app.touch(MotionEvent.ACTION_UP, x, 220);
		// Lets the engine process the touches before the sprite's Y is read.
		app.settle();
		assertEquals(top + 100, info.getY(), 1f);
	}
}
