// Stand-in for AndEngine's InstantMenuSceneAnimator: places the items at once.
package org.andengine.entity.scene.menu.animator;

import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.align.VerticalAlign;

public class InstantMenuSceneAnimator extends MenuSceneAnimator {
	public InstantMenuSceneAnimator() {
		this(HorizontalAlign.CENTER, VerticalAlign.CENTER);
	}

	public InstantMenuSceneAnimator(final HorizontalAlign pHorizontalAlign, final VerticalAlign pVerticalAlign) {
		super(pHorizontalAlign, pVerticalAlign);
	}
}
