// Stand-in for AndEngine's SlideMenuSceneAnimator (no drawing): keeps direction and ease, places items directly.
package org.andengine.entity.scene.menu.animator;

import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.align.VerticalAlign;
import org.andengine.util.adt.spatial.Direction;
import org.andengine.util.modifier.ease.IEaseFunction;

public class SlideMenuSceneAnimator extends MenuSceneAnimator {
	private final Direction mDirection;
	private IEaseFunction mEaseFunction;

	public SlideMenuSceneAnimator(final HorizontalAlign pHorizontalAlign, final VerticalAlign pVerticalAlign, final Direction pDirection) {
		super(pHorizontalAlign, pVerticalAlign);
		mDirection = pDirection;
	}

	/**
	 * Only stored, never applied; AndEngine uses it to ease the items' slide.
	 */
	public void setEaseFunction(final IEaseFunction pEaseFunction) {
		mEaseFunction = pEaseFunction;
	}
}
