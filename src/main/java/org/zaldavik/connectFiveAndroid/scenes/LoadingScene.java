/*
 * Shows a spinning loading image and a status line while a multiplayer connection loads, and
 * receives the Multiplayer object's LoadingListener callbacks. loadingStarted remembers the scene
 * that was showing, switches here and starts a looping rotation. loadingDone moves to the game
 * scene. errorOccurred stops and hides the spinner and shows the error text instead. The back key
 * calls stopLoading, which cancels the load and returns to the remembered scene, so setMultiplayer
 * must be called first.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import android.util.Log;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.ResourceLoader;
import org.zaldavik.connectFiveAndroid.multiplayer.LoadingListener;
import org.zaldavik.connectFiveAndroid.multiplayer.Multiplayer;

public class LoadingScene extends Scene implements LoadingListener, ManagedScene {

	private Connect_Five_AndroidActivity activity;
	private Text text;
	private Sprite loadingSprite;
	private Multiplayer multiplayer;
	private RotationByModifier rbm;
	static TextureRegion loadingImage;

	/**
	 * Fallback target for stopLoading, used when no loadingStarted has recorded a different scene.
	 */
	private SceneType returnSceneType = SceneType.SCENE_MENU_MAIN;
	
	public static void onLoadResources(ResourceLoader resourceLoader) {
		loadingImage = resourceLoader.loadSVGTexture("loading", 250, 250);
	}

	public LoadingScene(IBackground bg, VertexBufferObjectManager vbom) {
		this.activity = Connect_Five_AndroidActivity.getInstance();
		setBackground(bg);
		
		loadingSprite = new Sprite(DisplayProperties.displayWidthF*0.5f,DisplayProperties.displayHeightF*0.5f ,loadingImage,vbom);

		loadingSprite.setAnchorCenter(0.5f, 0.5f);
		// One turn is -360 degrees over 3 seconds; loadingStarted wraps it in a LoopEntityModifier
		// so it spins until the modifiers are cleared.
		rbm = new RotationByModifier(3,-360);
		attachChild(loadingSprite);
		// Status text holds up to 256 characters, room for the server's longer error messages, and
		// is anchored at its bottom centre, 10 px above the screen bottom.
		text = new Text(DisplayProperties.displayWidthF*0.5f, 10, GameHUD.hudFont, "", 256, new TextOptions(HorizontalAlign.CENTER),vbom);
		text.setAnchorCenter(0.5f, 0);
		attachChild(text);
	}
	
	public void stopLoading() {
		multiplayer.stopLoading();
		activity.switchScene(returnSceneType);
		// Clearing the modifiers stops the endless rotation loop registered in loadingStarted.
		loadingSprite.clearEntityModifiers();
	}

	@Override
	public void loadingStarted() {
		// Shows the spinner again, since an earlier errorOccurred may have hidden it.
		loadingSprite.setVisible(true);
			ManagedScene current = activity.getCurrentScene();
			// If this scene is already showing, recording SCENE_LOADING would make stopLoading
			// switch back to this same scene, so the main menu is used instead.
			if (current != null && current.getSceneType()!=SceneType.SCENE_LOADING) {
				returnSceneType = current.getSceneType(); 
			} else {
				returnSceneType = SceneType.SCENE_MENU_MAIN;
			}
			
			Log.d("C5","returnSceneType"+returnSceneType.toString());
		activity.switchScene(SceneType.SCENE_LOADING);
		// A new loop wraps the shared rbm on each start; loadingDone, stopLoading and
		// errorOccurred remove it with clearEntityModifiers.
		loadingSprite.registerEntityModifier(new LoopEntityModifier(rbm));
	}

	@Override
	public void loadingDone() {
		activity.switchScene(SceneType.SCENE_GAME);
		loadingSprite.clearEntityModifiers();
	}

	@Override
	public void statusChanged(String status) {
		text.setText(status);
	}

	@Override
	public void errorOccurred(String errorString) {
		loadingSprite.clearEntityModifiers();
		// Hiding the spinner leaves only the error text on screen until the next loadingStarted
		// makes it visible again.
		loadingSprite.setVisible(false);
		text.setText(errorString);
		
	}

	/**
	 * Must be called before the back key is pressed, because stopLoading calls stopLoading on this
	 * reference.
	 */
	public void setMultiplayer(Multiplayer multi) {
		this.multiplayer = multi;
	}

	@Override
	public void onEnterScene() {
	}
	
	@Override
	public void onBackKeyPressed() {
		stopLoading();
	}
	
	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_LOADING;
	}

}
