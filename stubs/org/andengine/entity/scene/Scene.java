// Stand-in for AndEngine's Scene (no drawing): root entity with background, touch areas and scene touch listener.
package org.andengine.entity.scene;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final List<IEntity> mTouchAreas = new CopyOnWriteArrayList<IEntity>();
	private final Map<Integer, IEntity> mTouchAreaBindings = new HashMap<Integer, IEntity>();
	private volatile IOnSceneTouchListener mOnSceneTouchListener;
	private volatile IBackground mBackground = new Background(0, 0, 0);
	private volatile boolean mBackgroundEnabled = true;
	private volatile boolean mOnAreaTouchTraversalBackToFront = true;
	private volatile boolean mTouchAreaBindingOnActionDownEnabled;
	private volatile boolean mTouchAreaBindingOnActionMoveEnabled;

	public IBackground getBackground() {
		return mBackground;
	}

	public void setBackground(final IBackground pBackground) {
		mBackground = pBackground;
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		mBackgroundEnabled = pEnabled;
	}

	public void registerTouchArea(final IEntity pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final IEntity pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void clearTouchAreas() {
		mTouchAreas.clear();
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/** Touch areas registered last are asked first (the default asks the first registered first). */
	public void setOnAreaTouchTraversalFrontToBack() {
		mOnAreaTouchTraversalBackToFront = false;
	}

	/** A touch area that takes a DOWN keeps getting that pointer's later events until UP/CANCEL. */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	/**
	 * Bound touch area first, then the touch areas containing the point, then the scene
	 * touch listener. Runs on the update thread.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Integer pointerID = pSceneTouchEvent.getPointerID();
		if (!pSceneTouchEvent.isActionDown()) {
			final IEntity bound = mTouchAreaBindings.get(pointerID);
			if (bound != null) {
				if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
					mTouchAreaBindings.remove(pointerID);
				}
				if (onAreaTouchEvent(pSceneTouchEvent, bound)) {
					return true;
				}
			}
		}
		final Object[] touchAreas = mTouchAreas.toArray();
		final int count = touchAreas.length;
		for (int i = 0; i < count; i++) {
			final IEntity touchArea = (IEntity) touchAreas[mOnAreaTouchTraversalBackToFront ? i : count - 1 - i];
			if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && onAreaTouchEvent(pSceneTouchEvent, touchArea)) {
				if ((mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown()) || (mTouchAreaBindingOnActionMoveEnabled && pSceneTouchEvent.isActionMove())) {
					mTouchAreaBindings.put(pointerID, touchArea);
				}
				return true;
			}
		}
		final IOnSceneTouchListener listener = mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	/** Hands the event to the area with the point in the area's local coordinates. */
	protected boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final IEntity pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
