// Stand-in for AndEngine's MenuSceneAnimator: stacks the items with spacing, aligned in the camera area, plus offsets.
package org.andengine.entity.scene.menu.animator;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.align.VerticalAlign;

public abstract class MenuSceneAnimator implements IMenuSceneAnimator {
	private HorizontalAlign mHorizontalAlign;
	private VerticalAlign mVerticalAlign;
	private float mOffsetX;
	private float mOffsetY;
	private float mMenuItemSpacing;

	protected MenuSceneAnimator(final HorizontalAlign pHorizontalAlign, final VerticalAlign pVerticalAlign) {
		mHorizontalAlign = pHorizontalAlign;
		mVerticalAlign = pVerticalAlign;
	}

	@Override
	public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) {
		mHorizontalAlign = pHorizontalAlign;
	}

	@Override
	public void setVerticalAlign(final VerticalAlign pVerticalAlign) {
		mVerticalAlign = pVerticalAlign;
	}

	@Override
	public void setOffsetX(final float pOffsetX) {
		mOffsetX = pOffsetX;
	}

	@Override
	public void setOffsetY(final float pOffsetY) {
		mOffsetY = pOffsetY;
	}

	@Override
	public void setMenuItemSpacing(final float pMenuItemSpacing) {
		mMenuItemSpacing = pMenuItemSpacing;
	}

	@Override
	public void buildMenuSceneAnimations(final MenuScene pMenuScene) {
		final Camera camera = pMenuScene.getCamera();
		final float width = camera.getWidth();
		final float height = camera.getHeight();
		final int count = pMenuScene.getMenuItemCount();
		float itemsHeight = 0;
		for (int i = 0; i < count; i++) {
			itemsHeight += pMenuScene.getMenuItem(i).getHeightScaled() + (i > 0 ? mMenuItemSpacing : 0);
		}
		float top;
		switch (mVerticalAlign) {
			case TOP:
				top = height;
				break;
			case BOTTOM:
				top = itemsHeight;
				break;
			default:
				top = (height + itemsHeight) * 0.5f;
				break;
		}
		for (int i = 0; i < count; i++) {
			final IMenuItem menuItem = pMenuScene.getMenuItem(i);
			final float itemWidth = menuItem.getWidthScaled();
			final float itemHeight = menuItem.getHeightScaled();
			final float x;
			switch (mHorizontalAlign) {
				case LEFT:
					x = itemWidth * 0.5f;
					break;
				case RIGHT:
					x = width - itemWidth * 0.5f;
					break;
				default:
					x = width * 0.5f;
					break;
			}
			onMenuItemPositionBuilt(menuItem, x + mOffsetX, top - itemHeight * 0.5f + mOffsetY);
			top -= itemHeight + mMenuItemSpacing;
		}
	}

	protected void onMenuItemPositionBuilt(final IMenuItem pMenuItem, final float pX, final float pY) {
		pMenuItem.setPosition(pX, pY);
	}
}
