/*
 * Sets and enables the given background and switches to the Facebook menu scene on back;
 * getSceneType returns null, and onLoadResources and changeDisplayedData have empty bodies.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import java.util.List;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public class SelectScene extends Scene implements ManagedScene {

	public SelectScene(IBackground bg, VertexBufferObjectManager vbom){
		this.setBackground(bg);
		this.setBackgroundEnabled(true);
		
	}
	
	@Override
	public SceneType getSceneType() {
		return null;
	}

	@Override
	public void onEnterScene() {
	}

	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_MENU_FACEBOOK);
	}
	
	public static void onLoadResources(ResourceLoader context){
	}
	
	
	public void changeDisplayedData(List<Sprite> d){
	}

}
