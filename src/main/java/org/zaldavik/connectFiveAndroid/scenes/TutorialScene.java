/*
 * Shows five tutorial images one at a time on a grey background, changing on horizontal swipes.
 * onLoadResources fills the static images array, the touch listener measures each drag from startX
 * and calls setImage, and setImage fades a new sprite in over the old one on the update thread.
 * onEnterScene shows the first image. Leaving, by back or by swiping past the last image, returns
 * to the main menu and turns the tutorial off in the settings.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.ResourceLoader;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.util.Util;

public class TutorialScene extends Scene implements ManagedScene {


	/**
	 * Index of the image shown or being faded in.
	 */
	private int currentImgNr;
	private Sprite imageSprite;
	static TextureRegion[] images;
	private VertexBufferObjectManager vbom;
	
	public static void onLoadResources(ResourceLoader resLoader){
		images = new TextureRegion[5];
		for (int i = 0; i < images.length; i++) {
			images[i] = resLoader
					.loadNonAlphaTexture("tutorial/tutorial_0"+ (i+1) + ".png");
		}
	}
	
	public TutorialScene(final IBackground bg, VertexBufferObjectManager vbom){
		this.vbom = vbom;
		this.setBackground(new Background(0.3019608f, 0.3019608f, 0.3019608f));
		this.setOnAreaTouchTraversalFrontToBack();
			this.setOnSceneTouchListener(new IOnSceneTouchListener() {

				private float startX;
				// A swipe step needs a third of the display width: 237.6 pixels on a
				// 720-pixel-wide display.
				private final float touchLength = DisplayProperties.displayWidthF * 0.33f;
				
				@Override
				public boolean onSceneTouchEvent(Scene pScene, final TouchEvent pTouchEvent) {
					if(pTouchEvent.isActionDown()){
						startX = pTouchEvent.getX();
					}else if(pTouchEvent.isActionMove()){
						// A left drag beyond touchLength goes forward and a right one goes back;
						// resetting startX lets one long drag step through several images.
						float dist = pTouchEvent.getX() - startX;
						if(dist<-touchLength){
							// A forward swipe on the last image leaves the tutorial; the setImage
							// call after it asks for index images.length, which setImage ignores.
							if(currentImgNr == images.length-1){
								Util.sleep(200);
								onBackKeyPressed();
							}
							setImage(currentImgNr + 1);
							startX = pTouchEvent.getX();
						}else if(dist>touchLength){
							setImage(currentImgNr - 1);
							startX = pTouchEvent.getX();
						}
						
					}
					return true;
				}
			});
		
			this.setTouchAreaBindingOnActionDownEnabled(true);

	}

	/**
	 * Indices outside the array are ignored, and the current index builds a sprite only while none
	 * exists, which is how onEnterScene shows image 0. The sprite is centred at 95% of the largest
	 * fit: a 1000 by 500 image on an 800 by 480 display gets min(0.8, 0.96) * 0.95 = 0.76.
	 */
	private void setImage(final int imgNr) {
		Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> {
			if(imgNr < 0 || imgNr >= images.length){
				return;
			}
			if(imgNr != currentImgNr || imageSprite == null){
				Sprite newSprite = new Sprite(DisplayProperties.displayWidthF * 0.5f,
						DisplayProperties.displayHeightF * 0.5f, images[imgNr], vbom);
				newSprite.setAnchorCenter(0.5f, 0.5f);
				final float mult = 0.95f; 
				newSprite.setScale(Math.min(DisplayProperties.displayWidthF / images[imgNr].getWidth(),
						DisplayProperties.displayHeightF / images[imgNr].getHeight())
						* mult);
				newSprite.setAlpha(0);
				attachChild(newSprite);
				
				currentImgNr = imgNr;
				IEntityModifier mod = new FadeInModifier(0.5f, new IEntityModifier.IEntityModifierListener() {

					// Captures the sprite shown before this one, so it is detached only after the
					// fade ends; on the first call it is null.
					final Entity old = imageSprite;
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> {
							detachChild(old);
						});
					}
				});
				mod.setAutoUnregisterWhenFinished(true);
				newSprite.registerEntityModifier(mod);
				imageSprite = newSprite;
			}
		});
	}
	
	@Override
	public void onBackKeyPressed() {
		// The showTutorial setting is cleared whichever way the tutorial is left.
		Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_MENU_MAIN);
		Settings.getInstance().setShowTutorial(false);
	}

	@Override
	public void onEnterScene() {
		this.currentImgNr = 0;
		setImage(0);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_TUTORIAL;
	}

}
