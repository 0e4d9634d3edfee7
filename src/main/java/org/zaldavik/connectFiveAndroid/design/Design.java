/*
 * Defines one visual theme: loading its resources, factories for menu items and win popups, menu
 * spacing and animation, HUD and rank-table colors, board block alpha and gap, asset folder, font
 * and background mode. The shown implementations build their items from static textures set in
 * onLoadResources, so that call must come before the create methods.
 */
package org.zaldavik.connectFiveAndroid.design;

import org.andengine.entity.scene.menu.animator.IMenuSceneAnimator;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public interface Design {

	void onLoadResources(ResourceLoader resourceLoader);
	public ExtendedMenuItem createMenuItem(ExtendedMenuItem.MenuType type,
	                                       VertexBufferObjectManager vbom);
	public float getMenuItemSpacing();

	public Color getHudStuffColor();

	public Color getRankOddBGColor();
	public Color getRankEvenBGColor();
	public Color getRankFGColor();
	public Color getRankFGSelfColor();

	public PopupSprite createPopupSprite(float pX, float pY, VertexBufferObjectManager vertexBufferObjectManager);
	IMenuSceneAnimator createMenuSceneAnimator();
	float getBlockAlpha();
	int getBlockGap();
	String getFolder();
	String getFontName();
	String getName();
	boolean isRepeatingGameBackground();

}
