// Stand-in for AndEngine's MenuScene (no drawing): items as touch areas, selection, click listener, animator layout.
package org.andengine.entity.scene.menu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.animator.IMenuSceneAnimator;
import org.andengine.entity.scene.menu.animator.InstantMenuSceneAnimator;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.input.touch.TouchEvent;

public class MenuScene extends CameraScene implements IOnSceneTouchListener {
	private final List<IMenuItem> mMenuItems = new CopyOnWriteArrayList<IMenuItem>();
	private volatile IOnMenuItemClickListener mOnMenuItemClickListener;
	private IMenuSceneAnimator mMenuSceneAnimator = new InstantMenuSceneAnimator();
	private IMenuItem mSelectedMenuItem;

	public MenuScene(final Camera pCamera) {
		super(pCamera);
		setOnSceneTouchListener(this);
	}

	public void addMenuItem(final IMenuItem pMenuItem) {
		mMenuItems.add(pMenuItem);
		attachChild(pMenuItem);
		registerTouchArea(pMenuItem);
	}

	public int getMenuItemCount() {
		return mMenuItems.size();
	}

	public IMenuItem getMenuItem(final int pIndex) {
		return mMenuItems.get(pIndex);
	}

	public void setMenuSceneAnimator(final IMenuSceneAnimator pMenuSceneAnimator) {
		mMenuSceneAnimator = pMenuSceneAnimator;
	}

	/** Places the items added so far. */
	public void buildAnimations() {
		mMenuSceneAnimator.buildMenuSceneAnimations(this);
	}

	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pOnMenuItemClickListener) {
		mOnMenuItemClickListener = pOnMenuItemClickListener;
	}

	/** An item that does not handle the touch itself gets the menu behaviour. */
	@Override
	protected boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final IEntity pTouchArea) {
		if (super.onAreaTouchEvent(pSceneTouchEvent, pTouchArea)) {
			return true;
		}
		if (!mMenuItems.contains(pTouchArea)) {
			return false;
		}
		final IMenuItem menuItem = (IMenuItem) pTouchArea;
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
			case TouchEvent.ACTION_MOVE:
				if (mSelectedMenuItem != null && mSelectedMenuItem != menuItem) {
					mSelectedMenuItem.onUnselected();
				}
				mSelectedMenuItem = menuItem;
				menuItem.onSelected();
				return true;
			case TouchEvent.ACTION_UP:
				final IOnMenuItemClickListener listener = mOnMenuItemClickListener;
				if (listener != null) {
					final float[] local = menuItem.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					final boolean handled = listener.onMenuItemClicked(this, menuItem, local[0], local[1]);
					menuItem.onUnselected();
					mSelectedMenuItem = null;
					return handled;
				}
				return true;
			case TouchEvent.ACTION_CANCEL:
				menuItem.onUnselected();
				mSelectedMenuItem = null;
				return true;
			default:
				return true;
		}
	}

	/** A touch beside every item drops the selection. */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if (mSelectedMenuItem != null) {
			mSelectedMenuItem.onUnselected();
			mSelectedMenuItem = null;
		}
		return false;
	}

	public interface IOnMenuItemClickListener {
		boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}
}
