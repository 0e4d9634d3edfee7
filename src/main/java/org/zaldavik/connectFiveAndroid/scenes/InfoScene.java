/*
 * Shows one tall info image that the player drags up and down, and goes back to the main menu on
 * the back key. The static texture must be loaded through onLoadResources before the constructor
 * runs, because the sprite is built from it. The scene's touch listener passes every touch to a
 * surface scroll detector. The detector's onScroll callback then moves the sprite, and clamps its
 * y between two border limits so the image cannot be dragged fully off screen.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public class InfoScene extends Scene implements ManagedScene {
	
	private Sprite infoSprite;
	/**
	 * Shared by every InfoScene instance, and null until onLoadResources has run.
	 */
	static TextureRegion infoTR;	

	public static void onLoadResources(ResourceLoader resourceLoader) {
		infoTR = resourceLoader.loadAlphaTexture("infos.png");
	}

	public InfoScene(IBackground bg, VertexBufferObjectManager vbom) {
		setBackground(bg);
		
		
		// The sprite starts at the horizontal centre and the top of the display; with the anchor
		// set below at (0.5, 1), its top edge sits on the screen's top edge.
		infoSprite = new Sprite(DisplayProperties.displayWidthF*0.5f, DisplayProperties.displayHeightF, infoTR, vbom);
		
		
		infoSprite.setAnchorCenter(0.5f, 1);
		infoSprite.setScale(DisplayProperties.displaySizeAdjustment*0.8f);
		attachChild(infoSprite);
		
		setOnAreaTouchTraversalFrontToBack();
		
		setOnSceneTouchListener(new ScrollListener());
		setTouchAreaBindingOnActionDownEnabled(true);
		
	}



	@Override
	public void onEnterScene() {
	}
	
	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_MENU_MAIN);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_INFO;
	}
	
	class ScrollListener implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {
		private SurfaceScrollDetector mScrollDetector;
		/**
		 * Margin used by the clamp in onScroll: 50 units at an adjustment of 1, 75 at 1.5.
		 */
		final float border = 50 * DisplayProperties.displaySizeAdjustment;
		
		
		public ScrollListener() {
			mScrollDetector = new SurfaceScrollDetector(this);
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			// Turns the detector on again at the start of each touch, so every gesture begins with
			// it active.
			if (pSceneTouchEvent.isActionDown()) {
				mScrollDetector.setEnabled(true);
			}
			
			mScrollDetector.onTouchEvent(pSceneTouchEvent);
			// Returning true consumes every scene touch, whether or not it turns into a scroll.
			return true;
		}

		@Override
		public void onScrollStarted(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
		}

		@Override
		public void onScroll(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, float pDistanceY) {
			// Clamp example with a display height of 800, a border of 50 and a scaled image height
			// of 1200: y may run from 750 to 1250. At 750 the image top sits 50 below the screen
			// top; at 1250 its bottom edge sits 50 above the screen bottom.
			float newY = infoSprite.getY() - pDistanceY;
			if (newY < (DisplayProperties.displayHeightF -border)) {
				newY = DisplayProperties.displayHeightF -border;
			} else if (newY > infoSprite.getHeightScaled()+border) {
				newY = infoSprite.getHeightScaled()+border;
			}
			infoSprite.setY(newY);
		}

		@Override
		public void onScrollFinished(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
		}
	}
	
}
