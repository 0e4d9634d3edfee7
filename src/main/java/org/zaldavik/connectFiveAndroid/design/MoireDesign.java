/*
 * Provides the "Moiré" theme: bordered grey menu items, a popup with two tiles, white HUD text,
 * and red and black translucent rank rows with the player's own row in yellow. Menus appear at
 * once through an instant animator, with spacing scaled to the display. Board blocks are opaque
 * with no gap, and the game background repeats. onLoadResources loads the textures of both item
 * classes that the create methods later rely on.
 */
package org.zaldavik.connectFiveAndroid.design;

import org.andengine.entity.scene.menu.animator.IMenuSceneAnimator;
import org.andengine.entity.scene.menu.animator.InstantMenuSceneAnimator;
import org.andengine.entity.scene.menu.animator.MenuSceneAnimator;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.align.VerticalAlign;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public class MoireDesign implements Design {
	/**
	 * The escape gives the accented display name "Moiré".
	 */
	public static final String NAME = "Moir\u00e9";
	public static final String FOLDER = "moire/";

	public MoireDesign() { }

	@Override
	public void onLoadResources(ResourceLoader resourceLoader) {
		MoireMenuItem.onLoadResources(resourceLoader);
		MoirePopupSprite.onLoadResources(resourceLoader);
	}

	@Override
	public ExtendedMenuItem createMenuItem(ExtendedMenuItem.MenuType type,
	                                       VertexBufferObjectManager vbom) {
		return new MoireMenuItem(type, vbom);
	}

	@Override
	public float getMenuItemSpacing() {
		// Spacing grows with the display size factor, so the gap keeps the same proportion on
		// larger screens.
		return 4 * DisplayProperties.displaySizeAdjustment;
	}

	@Override
	public Color getHudStuffColor() {
		return Color.WHITE;
	}

	@Override
	public Color getRankOddBGColor() {
		// A new Color is built on every call, so a caller that changes the result does not affect
		// other callers.
		return new Color(0.7f, 0f, 0f, 0.3f);
	}

	@Override
	public Color getRankEvenBGColor() {
		return new Color(0f, 0f, 0f, 0.3f);
	}

	@Override
	public Color getRankFGColor() {
		return Color.WHITE;
	}
	@Override
	public Color getRankFGSelfColor() {
		return Color.YELLOW;
	}

	@Override
	public PopupSprite createPopupSprite(float pX,
	                                     float pY,
	                                     VertexBufferObjectManager vertexBufferObjectManager) {
		return new MoirePopupSprite(pX, pY, vertexBufferObjectManager);
	}

	@Override
	public IMenuSceneAnimator createMenuSceneAnimator() {
		// The instant animator places items without any motion, and spacing must be set on it
		// explicitly.
		MenuSceneAnimator a = new InstantMenuSceneAnimator(HorizontalAlign.CENTER, VerticalAlign.CENTER);
		a.setMenuItemSpacing(getMenuItemSpacing());
		return a;
	}
	@Override
	public float getBlockAlpha() {
		// Blocks are fully opaque and drawn with no gap between them.
		return 1f;
	}

	@Override
	public int getBlockGap() {
		return 0;
	}

	@Override
	public String getFolder() {
		return FOLDER;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isRepeatingGameBackground() {
		return true;
	}

	@Override
	public String getFontName() {
		return "GeosansLight.ttf";
	}

}
