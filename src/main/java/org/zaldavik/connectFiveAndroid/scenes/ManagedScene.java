/*
 * Contract for scenes that the activity switches between: each one reports its SceneType and
 * reacts to being entered and to the back key.
 */
package org.zaldavik.connectFiveAndroid.scenes;

public interface ManagedScene {
	static enum SceneType {
		SCENE_LOADING,
		SCENE_GAME,
		SCENE_OPTIONS,
		SCENE_RANK,
		SCENE_BLUETOOTH,
		SCENE_INFO,
		SCENE_MENU_MAIN,
		SCENE_MENU_FACEBOOK,
		SCENE_MENU_MULTIPLAYER,
		SCENE_DEFERRED_GAME_CHOOSER,
		SCENE_TUTORIAL,
		SCENE_DEFERRED_GAMES_LIST, 
		SCENE_FRIENDS_LIST,
	}

	void onEnterScene();

	void onBackKeyPressed();

	SceneType getSceneType();

}
