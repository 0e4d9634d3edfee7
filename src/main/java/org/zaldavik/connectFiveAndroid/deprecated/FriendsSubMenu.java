/*
 * A deprecated menu of two Design-built items. One switches to the deferred games chooser; the
 * other prints the names of playing friends to standard output. Entering this menu calls the
 * chooser scene's refreshGames, so its list is already being fetched before the user opens it.
 * Back returns to the multiplayer menu.
 */
package org.zaldavik.connectFiveAndroid.deprecated;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.design.Design;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameManager;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene;

/**
 * Submenu for dealing with facebook friends
 * WARNING: probably deprecated
 *
 */
@Deprecated
public class FriendsSubMenu extends MenuScene implements MenuScene.IOnMenuItemClickListener, ManagedScene{



	public FriendsSubMenu(Camera myCamera, IBackground iBackground,
			VertexBufferObjectManager vbom) {
		super(myCamera);
		
		setBackground(iBackground);

		setBackgroundEnabled(true);
		
		Design design = Settings.getInstance().getDesign();

		final IMenuItem itemOpenGames = design.createMenuItem(ExtendedMenuItem.MenuType.OpenGames, vbom);
		addMenuItem(itemOpenGames);

		final IMenuItem itemNewGames = design.createMenuItem(ExtendedMenuItem.MenuType.NewGames, vbom);
		addMenuItem(itemNewGames);

		// The animator is set before buildAnimations so that the items are laid out by the
		// Design's animator.
		setMenuSceneAnimator(design.createMenuSceneAnimator());

		buildAnimations();

		setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem,
			float pMenuItemLocalX, float pMenuItemLocalY) {

		int id = pMenuItem.getID();
		// Item IDs are matched against MenuType ordinals, so the Design must create each item with
		// its type's ordinal as ID; an unmatched ID does nothing but is still reported as handled.
		if (id == ExtendedMenuItem.MenuType.OpenGames.ordinal()) {
			Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_DEFERRED_GAME_CHOOSER);
		} else if (id == ExtendedMenuItem.MenuType.NewGames.ordinal()) {
			System.out.println("Friends:");
			for (DeferredGameManager.Friend f : DeferredGameManager.getInstance().getPlayingFriends()) {
				System.out.println(f.getName());
			}
		}
		return true;
	}

	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_MENU_MULTIPLAYER);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_MENU_FACEBOOK;
	}
	
	@Override
	public void onEnterScene() {
		// The cast relies on the activity returning a DeferredGamesScene for this key.
		DeferredGamesScene scene = (DeferredGamesScene) Connect_Five_AndroidActivity.getInstance().getScene(SceneType.SCENE_DEFERRED_GAME_CHOOSER);
		scene.refreshGames();
	}

}
