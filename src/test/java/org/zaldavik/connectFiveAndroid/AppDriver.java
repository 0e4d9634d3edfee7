package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

/**
 * Drives the app as a person would: starts it, touches the engine's surface and waits for the
 * engine's update thread and the main looper.
 */
public class AppDriver {
	public final ActivityController<Connect_Five_AndroidActivity> controller;
	public final Connect_Five_AndroidActivity activity;

	public AppDriver(final boolean showTutorial) {
		Settings.getInstance(RuntimeEnvironment.getApplication()).setShowTutorial(showTutorial);
		controller = Robolectric.buildActivity(Connect_Five_AndroidActivity.class).setup();
		activity = controller.get();
	}

	/** Polls for up to ten seconds, letting the main looper run its posted work meanwhile. */
	public static void waitUntil(final String what, final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			SystemClock.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the engine run the given time, running the main looper's work too. */
	public static void run(final long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch on the surface at camera coordinates (y up, as the scenes see them). */
	public void touch(final int action, final float x, final float y) {
		final long now = SystemClock.uptimeMillis();
		activity.getEngine().onTouch(null, MotionEvent.obtain(now, now, action, x, DisplayProperties.displayHeightF - y, 0));
		run(60);
	}

	public void tap(final float x, final float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of an entity that sits in camera coordinates (menus, HUD, plain scenes). */
	public void tap(final Entity entity) {
		final float[] c = entity.convertLocalToSceneCoordinates(entity.getWidth() * 0.5f, entity.getHeight() * 0.5f);
		tap(c[0], c[1]);
	}

	public void tapMenuItem(final MenuType type) {
		final MenuScene menu = (MenuScene) activity.getCurrentScene();
		for (int i = 0; i < menu.getMenuItemCount(); i++) {
			final IMenuItem item = menu.getMenuItem(i);
			if (item.getID() == type.ordinal()) {
				tap((Entity) item);
				return;
			}
		}
		fail("no menu item " + type);
	}

	/** Taps a menu item of the current menu and waits for the scene it leads to. */
	public void open(final MenuType item, final SceneType expected) {
		tapMenuItem(item);
		waitUntil(expected.name(), () -> activity.getCurrentScene().getSceneType() == expected);
	}

	public void stop() {
		controller.pause().stop().destroy();
	}

	/** Waits until the update thread has handled what was queued so far (touches too), then runs the main looper. */
	public void settle() {
		final AtomicBoolean done = new AtomicBoolean();
		activity.runOnUpdateThread(() -> done.set(true));
		waitUntil("update thread", done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a local game from the main menu and waits for the camera and the two opening stones. */
	public void startLocalGame(final MenuType type) {
		tapMenuItem(type);
		waitUntil("game scene", () -> activity.getCurrentScene() == activity.gameScene);
		run(2200);
		waitUntil("opening stones", () -> count(Block.Status.PlayerA) == 1 && count(Block.Status.PlayerB) == 1);
	}

	/** The neighbour of 0/0 opposite the second opening stone: free, with free cells around it. */
	public Vector2i freeSide() {
		final int[][] sides = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
		for (final int[] n : sides) {
			if (!activity.gameScene.getBlockList().get(n[0], n[1]).isEmpty()) {
				return new Vector2i(-n[0], -n[1]);
			}
		}
		throw new AssertionError("no opening stone beside 0/0");
	}

	/** Taps cell x/y and waits for the status the move leads to; the cell then holds the stone given. */
	public void move(final int x, final int y, final Block.Status stone, final String status) {
		tapCell(x, y);
		waitUntil(status, () -> hudText("statusText").equals(status));
		assertEquals(stone, activity.gameScene.getBlockList().get(x, y).getStatus());
		run(450); // past the click filter
	}

	/** In a party game just started: red's five beside 0/0 on the free side, white's stones one further out. */
	public void redWinsPartyGame() {
		final Vector2i u = freeSide();
		final int vx = u.y * u.y, vy = u.x * u.x;
		final int[] k = { 0, 1, 2, -1, -2 };
		for (int i = 0; i < 4; i++) {
			move(u.x + k[i] * vx, u.y + k[i] * vy, Block.Status.PlayerA, "White ones turn");
			move(2 * u.x + k[i] * vx, 2 * u.y + k[i] * vy, Block.Status.PlayerB, "Red ones turn");
		}
		move(u.x - 2 * vx, u.y - 2 * vy, Block.Status.PlayerAwin, "Game is over");
	}

	public int count(final Block.Status status) {
		final ArrayList2d<Block> board = activity.gameScene.getBlockList();
		int n = 0;
		synchronized (board) {
			for (final Block b : board) {
				if (b.getStatus() == status) {
					n++;
				}
			}
		}
		return n;
	}

	/** Camera coordinates of the middle of board cell x/y (the game scene is moved and zoomed). */
	public float[] cellOnCamera(final int x, final int y) {
		final Block block = activity.gameScene.getBlockList().get(x, y);
		final float[] s = block.convertLocalToSceneCoordinates(block.getWidth() * 0.5f, block.getHeight() * 0.5f);
		return activity.myCamera.getCameraSceneCoordinatesFromSceneCoordinates(s[0], s[1]);
	}

	public void tapCell(final int x, final int y) {
		final float[] c = cellOnCamera(x, y);
		tap(c[0], c[1]);
	}

	/** A private field of the HUD (statusText, scoreText, marker...). */
	@SuppressWarnings("unchecked")
	public <T> T hud(final String field) {
		try {
			final java.lang.reflect.Field f = GameHUD.class.getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(activity.gameHud);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public String hudText(final String field) {
		return ((org.andengine.entity.text.Text) hud(field)).getText().toString();
	}

	/** The n-th (from 1) child of the given class. */
	public static <T> T child(final Entity parent, final Class<T> type, final int n) {
		for (int i = 0, found = 0; i < parent.getChildCount(); i++) {
			if (type.isInstance(parent.getChildByIndex(i)) && ++found == n) {
				return type.cast(parent.getChildByIndex(i));
			}
		}
		return null;
	}
}
