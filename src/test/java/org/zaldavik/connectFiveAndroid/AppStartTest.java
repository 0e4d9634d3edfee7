/*
 * Starts the app through AppDriver with the tutorial flag set or cleared, runs it for 500 ms and
 * reads the activity's current scene. startAndShow prints the scene type and its menu texts, then
 * stops the driver before returning. Each test therefore checks a scene whose app has already
 * stopped.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.scene.menu.MenuScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

/**
 * The app starts. Run alone (see README), it prints the scene it shows and that scene's menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Returns the item texts in menu index order, or an empty list for a scene that is not a
	 * MenuScene. Every item is cast to ExtendedMenuItem, so another item type throws
	 * ClassCastException.
	 */
	static List<String> menuItems(final ManagedScene scene) {
		final List<String> texts = new ArrayList<>();
		if (scene instanceof MenuScene) {
			final MenuScene menu = (MenuScene) scene;
			for (int i = 0; i < menu.getMenuItemCount(); i++) {
				texts.add(((ExtendedMenuItem) menu.getMenuItem(i)).getText().toString());
			}
		}
		return texts;
	}

	private static ManagedScene startAndShow(final boolean showTutorial) {
		final AppDriver app = new AppDriver(showTutorial);
		// The 500 ms give the start time to reach its first scene before that scene is read.
		AppDriver.run(500);
		final ManagedScene scene = app.activity.getCurrentScene();
		System.out.println("Scene: " + scene.getSceneType() + " " + menuItems(scene));
		app.stop();
		return scene;
	}

	@Test
	public void firstLaunchShowsTheTutorial() {
		assertEquals(SceneType.SCENE_TUTORIAL, startAndShow(true).getSceneType());
	}

	@Test
	public void laterLaunchShowsTheMainMenu() {
		final ManagedScene scene = startAndShow(false);
		assertEquals(SceneType.SCENE_MENU_MAIN, scene.getSceneType());
		// All five items must be present, in exactly this order.
		assertEquals(List.of("Singleplayer", "Partygame", "Multiplayer", "Options", "Achievements"), menuItems(scene));
	}
}
