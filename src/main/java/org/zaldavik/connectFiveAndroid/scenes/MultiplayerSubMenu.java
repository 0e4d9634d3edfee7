/*
 * Multiplayer submenu with five menu items made by the Design; the scene is its own click listener
 * and picks an action by comparing each item's ID with the MenuType ordinals. Live and deferred
 * matchmaking both reset the game scene, build an Online connection (DeferredGameOnline for
 * deferred games), wire it to the loading scene and the HUD chat, attach a Gamelogic, and then
 * start loading. From there, the loading scene's listener callbacks move the player on. The
 * Friends, Rank and Deferred_Games items switch to other scenes, and entering this scene triggers
 * a refresh of deferred games.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.VibrateHelper;
import org.zaldavik.connectFiveAndroid.design.Design;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameManager;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameOnline;
import org.zaldavik.connectFiveAndroid.multiplayer.Online;

public class MultiplayerSubMenu extends MenuScene implements
		ManagedScene, MenuScene.IOnMenuItemClickListener {

	public MultiplayerSubMenu(Camera cam, IBackground bg, VertexBufferObjectManager vbom) {
		super(cam);
		setBackground(bg);

		setBackgroundEnabled(true);

		ExtendedMenuItem menuItem = null;
		
		Design design = Settings.getInstance().getDesign();
		
		
		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Live_Matchmaking, vbom);
		addMenuItem(menuItem);

		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Deferred_Matchmaking, vbom);
		addMenuItem(menuItem);

		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Friends, vbom);
		addMenuItem(menuItem);

		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Deferred_Games, vbom);
		addMenuItem(menuItem);
		
		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Rank, vbom);
		addMenuItem(menuItem);
		
		setMenuSceneAnimator(design.createMenuSceneAnimator());
		
		buildAnimations();
		setOnMenuItemClickListener(this);
		
	}

	@Override
	public void onEnterScene() {
		DeferredGameManager.getInstance().triggerRefresh();
	}
	
	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(ManagedScene.SceneType.SCENE_MENU_MAIN);
	}

	@Override
	public SceneType getSceneType() {
		return ManagedScene.SceneType.SCENE_MENU_MULTIPLAYER;
	}

	@Override
	public boolean onMenuItemClicked(final MenuScene pMenuScene,
			final IMenuItem pMenuItem, final float pMenuItemLocalX,
			final float pMenuItemLocalY) {
		
		VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
		
		// An ID that matches none of the ordinals below only causes the vibration.
		int id = pMenuItem.getID();

		if (id == ExtendedMenuItem.MenuType.Live_Matchmaking.ordinal()) {
			LoadingScene loadingScene = (LoadingScene) Connect_Five_AndroidActivity
					.getInstance().getScene(ManagedScene.SceneType.SCENE_LOADING);
			GameScene gameScene = (GameScene) Connect_Five_AndroidActivity.getInstance()
					.getScene(SceneType.SCENE_GAME);

			GameHUD hud = Connect_Five_AndroidActivity.getInstance().gameHud;
			
			// The old game listener is cleared and the board reset before a new Gamelogic is
			// attached to the game scene.
			gameScene.clearGameListener();
			gameScene.reset();
			
			Online multi = new Online();
			multi.addloadingListener(loadingScene);
			// The loading scene keeps the connection so that its back key can cancel this load
			// through stopLoading.
			loadingScene.setMultiplayer(multi);

			multi.addChatListener(hud.chat);
			// Chat is wired both ways: incoming messages reach hud.chat, and messages typed there
			// are sent through multi.
			hud.chat.setChatOutput(multi);

			// The Gamelogic is not kept in a variable here; it is only given the game scene and
			// the connection.
			new Gamelogic(gameScene, Gamelogic.GameType.MultiPlayer, multi, false);

			// Loading starts only after the loading listener, chat and Gamelogic are wired, so the
			// callbacks that loading triggers have their receivers in place.
			multi.startLoading();
			
			hud.setChatVisible(true);
			hud.setMarkerVisible(true);
		} else if (id == ExtendedMenuItem.MenuType.Deferred_Matchmaking.ordinal()) {

			LoadingScene loadingScene = (LoadingScene) Connect_Five_AndroidActivity
					.getInstance().getScene(SceneType.SCENE_LOADING);
			GameScene gameScene = (GameScene) Connect_Five_AndroidActivity.getInstance()
					.getScene(SceneType.SCENE_GAME);

			GameHUD hud = Connect_Five_AndroidActivity.getInstance().gameHud;
			
			gameScene.clearGameListener();
			gameScene.reset();
			
			// The only differences from the live branch are the DeferredGameOnline connection and
			// the DeferredGame game type.
			Online multi = new DeferredGameOnline();
			multi.addloadingListener(loadingScene);
			loadingScene.setMultiplayer(multi);


			multi.addChatListener(hud.chat);
			hud.chat.setChatOutput(multi);

			new Gamelogic(gameScene, Gamelogic.GameType.DeferredGame, multi, false);

			multi.startLoading();
			
			hud.setChatVisible(true);
			hud.setMarkerVisible(true);
		} else if (id == ExtendedMenuItem.MenuType.Friends.ordinal()) {
			Connect_Five_AndroidActivity.getInstance().switchScene(
					ManagedScene.SceneType.SCENE_FRIENDS_LIST);
		} else if (id == ExtendedMenuItem.MenuType.Rank.ordinal()) {
			RankScene scene = (RankScene) Connect_Five_AndroidActivity
					.getInstance().getScene(SceneType.SCENE_RANK);
			
			Connect_Five_AndroidActivity.getInstance().switchScene(
					ManagedScene.SceneType.SCENE_RANK);
			
			// The scene is switched first, then told to refresh its ranking.
			scene.refreshRank();
		} else if (id == ExtendedMenuItem.MenuType.Deferred_Games.ordinal()) {
			Connect_Five_AndroidActivity.getInstance().switchScene(
					ManagedScene.SceneType.SCENE_DEFERRED_GAMES_LIST);
		} 
		// Every click counts as handled, matched or not.
		return true;
	}
}
