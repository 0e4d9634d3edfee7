/*
 * Provides the "Default" theme: grey HUD text, black rank text, with odd rank rows red and
 * translucent and even rows fully transparent. Blocks are slightly transparent with a 2-unit gap,
 * and the game background does not repeat. Menus slide down into place using a custom elastic ease
 * that overshoots and then settles at 1. Menu spacing is a fixed 4, unlike Moiré's display-scaled
 * spacing. onLoadResources prepares the menu item and popup textures that the create methods rely
 * on.
 */
package org.zaldavik.connectFiveAndroid.design;

import org.andengine.entity.scene.menu.animator.IMenuSceneAnimator;
import org.andengine.entity.scene.menu.animator.SlideMenuSceneAnimator;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.align.VerticalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.spatial.Direction;
import org.andengine.util.modifier.ease.IEaseFunction;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public class NovaDesign implements Design {
	public static final String NAME = "Default";
	public static final String FOLDER = "nova/";
	/**
	 * One shared instance is returned on every call, while the rank colors below are built fresh
	 * on each call.
	 */
	private static final Color HUD_STUFF_COLOR = new Color(0.25f, 0.25f, 0.25f);

	public NovaDesign() { }

	@Override
	public void onLoadResources(ResourceLoader resourceLoader) {
		NovaMenuItem.onLoadResources(resourceLoader);
		NovaPopupSprite.onLoadResources(resourceLoader);

	}

	@Override
	public ExtendedMenuItem createMenuItem(ExtendedMenuItem.MenuType type,
	                                       VertexBufferObjectManager vbom) {
		return new NovaMenuItem(type, vbom);
	}

	@Override
	public Color getHudStuffColor() {
		return HUD_STUFF_COLOR;
	}
	@Override
	public Color getRankOddBGColor() {
		return new Color(0.7f, 0f, 0f, 0.3f);
	}

	@Override
	public Color getRankEvenBGColor() {
		// An alpha of zero makes even rows fully transparent, so only odd rows show a background.
		return new Color(0f, 0f, 0f, 0f);
	}

	@Override
	public Color getRankFGColor() {
		// The self color is the same black, so the player's own row is not set apart by text
		// color.
		return Color.BLACK;
	}
	@Override
	public Color getRankFGSelfColor() {
		return Color.BLACK;
	}

	@Override
	public PopupSprite createPopupSprite(float pX,
	                                     float pY,
	                                     VertexBufferObjectManager vertexBufferObjectManager) {
		return new NovaPopupSprite(pX, pY, vertexBufferObjectManager);
	}
	@Override
	public IMenuSceneAnimator createMenuSceneAnimator() {
		// Items slide down into place, and the elastic ease makes them overshoot and settle.
		SlideMenuSceneAnimator a = new SlideMenuSceneAnimator(HorizontalAlign.CENTER,
				VerticalAlign.CENTER,
				Direction.DOWN);
		a.setMenuItemSpacing(getMenuItemSpacing());
		a.setEaseFunction(MyEaseElasticOut.getInstance());
		return a;
	}
	@Override
	public float getBlockAlpha() {
		return 0.8f;
	}

	@Override
	public int getBlockGap() {
		return 2;
	}

	@Override
	public String getFolder() {
		return FOLDER;
	}

	@Override
	public String getFontName() {
		return "impact.ttf";
	}

	@Override
	public float getMenuItemSpacing() {
		return 4;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isRepeatingGameBackground() {
		return false;
	}

	/**
	 * A lazily created singleton, which getInstance builds on the first call.
	 */
	private static class MyEaseElasticOut implements IEaseFunction {
		private static IEaseFunction INSTANCE;

		private MyEaseElasticOut() { }

		public static IEaseFunction getInstance() {
			if (INSTANCE == null) {
				INSTANCE = new MyEaseElasticOut();
			}
			return INSTANCE;
		}

		@Override
		public float getPercentage(final float pSecondsElapsed,
		                           final float pDuration) {
			// The fraction done is elapsed time divided by duration.
			return getValue(pSecondsElapsed,
					pDuration,
					pSecondsElapsed / pDuration);
		}

		public static float getValue(final float pSecondsElapsed,
		                             final float pDuration,
		                             final float pPercentageDone) {
			// The endpoints return exactly 0 and 1, so the animation starts and ends at its exact
			// positions.
			if (pSecondsElapsed == 0) {
				return 0;
			} else if (pSecondsElapsed == pDuration) {
				return 1;
			} else {
				// The oscillation period s is 30% of the duration. The formula adds 1 to a sine
				// damped by 2^(-20p). For a duration of 1 at p = 0.1, 2^-2 = 0.25 and sin((0.1 -
				// 0.075) · 2π / 0.3) = 0.5, so the value is 1.125, an overshoot. At p = 0.5 it
				// gives about 1.0005.
				final float s = pDuration * (0.3f);
				return (float) Math.pow(2,
						-20 * pPercentageDone) * (float) Math.sin((pPercentageDone * pDuration - s / 4) * ((float) (2 * Math.PI)) / s) + 1;
			}
		}
	}
}
