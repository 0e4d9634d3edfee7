// Stand-in for AndEngine's IMenuSceneAnimator: lays out a MenuScene's items.
package org.andengine.entity.scene.menu.animator;

import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.align.VerticalAlign;

public interface IMenuSceneAnimator {
	void setHorizontalAlign(HorizontalAlign pHorizontalAlign);

	void setVerticalAlign(VerticalAlign pVerticalAlign);

	void setOffsetX(float pOffsetX);

	void setOffsetY(float pOffsetY);

	void setMenuItemSpacing(float pMenuItemSpacing);

	void buildMenuSceneAnimations(MenuScene pMenuScene);
}
