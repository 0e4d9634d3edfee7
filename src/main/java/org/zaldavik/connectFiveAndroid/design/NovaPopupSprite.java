/*
 * Shows an end-of-game banner: a tiled popup with four frames, for red wins, white wins, victory
 * and defeat, over a rotating rays sprite. The constructor builds both children and two reusable
 * modifier chains, then hides the entity. showPlayerAwin and showPlayerBwin pick a frame by game
 * type, restart both chains and make the entity visible. The popup chain scales and fades in over
 * 0.5 s, holds for 7 s, fades out over 1 s and then hides the whole entity through its listener.
 * onLoadResources must run first, because the constructor reads the static texture regions.
 */
package org.zaldavik.connectFiveAndroid.design;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.ResourceLoader;
import org.zaldavik.connectFiveAndroid.Settings;

public class NovaPopupSprite extends Entity implements PopupSprite {

	/**
	 * Peak opacity of the rays; the rays chain fades up to this value and back down from it.
	 */
	private static final float RAYS_ALPHA = 0.7f;
	/**
	 * Tile indices into the 1 by 4 popup texture, so their order must match the frames in
	 * popup.png.
	 */
	private static final int INDEX_RED_WINS = 0;
	private static final int INDEX_WHITE_WINS = 1;
	private static final int INDEX_VICTORY = 2;
	private static final int INDEX_DEFEATE = 3;
	private final float maxScale;
	private final Sprite rays;
	private final TiledSprite popup;
	private static TiledTextureRegion popupTR;
	private static TextureRegion rayTR;
	private final IEntityModifier popupMod, raysMod;

	private static final float STAY_DURATION = 7f;
	private static final float FADE_IN_DURATION = 0.5f;
	private static final float FADE_OUT_DURATION = 1f;

	public static void onLoadResources(ResourceLoader resourceLoader) {
		// Load Popup and Rays
		NovaPopupSprite.popupTR = resourceLoader
				.loadAlphaTiledTexture(Settings.getInstance().getDesign()
						.getFolder() + "popup.png", 1, 4);

		// The rays texture side is the display diagonal plus 2 pixels, capped at 2046; for example
		// a diagonal of 1509 gives 1511, while 2400 is capped to 2046.
		int rayTextureSize = Math.min(2046,
				DisplayProperties.displayDiagonal + 2);

		NovaPopupSprite.rayTR = resourceLoader.loadSVGTexture(Settings
				.getInstance().getDesign().getFolder() + "rays",
				rayTextureSize, rayTextureSize, false);
	}

	public NovaPopupSprite(float pX, float pY,
			VertexBufferObjectManager vertexBufferObjectManager) {
		super(pX, pY);
		this.setAnchorCenter(0.5f, 0.5f);
		// Final popup scale, adjusted to the display; the scale-in step of the popup chain ends at
		// this value.
		this.maxScale = 0.7f * DisplayProperties.displaySizeAdjustment;

		// Rays
		rays = new Sprite(0, 0, rayTR, vertexBufferObjectManager) {
			// Setting the color along with the alpha darkens the rays as they fade, so the alpha
			// modifiers also fade the color toward black.
			@Override
			public void setAlpha(float pAlpha) {
				super.setAlpha(pAlpha);
				super.setColor(pAlpha, pAlpha, pAlpha);
			}
		};

		rays.setScaleCenter(0.5f, 0.5f);
		// Scale rays to display size
		if (DisplayProperties.displayDiagonal > rayTR.getWidth()) {
			rays.setScale(DisplayProperties.displayDiagonalF
					/ rayTR.getWidth());
		}
		this.attachChild(rays);

		// Popup
		popup = new TiledSprite(0, 0, popupTR, vertexBufferObjectManager);
		popup.setScaleCenter(0.5f, 0.5f);
		popup.setScale(maxScale);
		popup.setVisible(true);
		this.attachChild(popup);

		// Both chains are built once and reused; show and showRays call reset before each
		// registration, so a later win restarts them from the beginning.
		popupMod = createPopupModifier();
		raysMod = createRaysModifier();

		// The entity stays hidden until a result is shown.
		this.setVisible(false);
	}

	@Override
	public void showPlayerAwin(Gamelogic.GameType gameType) {
		showRays(true);
		if (gameType == Gamelogic.GameType.PartyGame) {
			show(INDEX_RED_WINS);
		} else {
			show(INDEX_VICTORY);
		}
	}

	@Override
	public void showPlayerBwin(Gamelogic.GameType gameType) {
		showRays(true);
		if (gameType == Gamelogic.GameType.PartyGame) {
			show(INDEX_WHITE_WINS);
		} else {
			show(INDEX_DEFEATE);
		}
	}

	/**
	 * Passing false only hides the rays. Passing true resets them to peak alpha and restarts the
	 * 8.5-second rotate-and-fade chain.
	 */
	private void showRays(boolean vis) {
		rays.setVisible(vis);
		if (!vis) {
			return;
		}

		rays.setAlpha(RAYS_ALPHA);
		raysMod.reset();
		rays.registerEntityModifier(raysMod);
	}

	private void show(int index) {
		popup.setCurrentTileIndex(index);
		// The scale starts at 0 so the first frame matches the start of the scale-in step before
		// the modifier takes over.
		popup.setScale(0);
		this.setVisible(true);
		popupMod.reset();
		popup.registerEntityModifier(popupMod);
	}

	private IEntityModifier createPopupModifier() {
		IEntityModifier fadeIn = new AlphaModifier(FADE_IN_DURATION, 0, 1);
		fadeIn.setAutoUnregisterWhenFinished(true);
		IEntityModifier scaleIn = new ScaleModifier(FADE_IN_DURATION, 0,
				maxScale);
		scaleIn.setAutoUnregisterWhenFinished(true);
		IEntityModifier in = new ParallelEntityModifier(fadeIn, scaleIn);
		in.setAutoUnregisterWhenFinished(true);
		IEntityModifier show = new DelayModifier(STAY_DURATION);
		show.setAutoUnregisterWhenFinished(true);
		IEntityModifier out = new FadeOutModifier(FADE_OUT_DURATION);
		out.setAutoUnregisterWhenFinished(true);
		// The sequence runs in (0.5 s), hold (7 s) and out (1 s), 8.5 s in total, and each part
		// unregisters itself when it finishes.
		IEntityModifier e = new SequenceEntityModifier(in, show, out);
		e.setAutoUnregisterWhenFinished(true);
		e.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0,
					IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0,
					IEntity arg1) {
				// Once the popup has faded out, the whole entity is hidden, rays included.
				NovaPopupSprite.this.setVisible(false);
			}
		});
		return e;
	}

	private IEntityModifier createRaysModifier() {
		// The rotation lasts 7 + 1.5 = 8.5 s, the same as the fade sequence of 0.5 + 7 + 1, so the
		// rays make exactly one full turn while shown.
		IEntityModifier rotate = new RotationByModifier(
				STAY_DURATION + 1.5f, 360);
		rotate.setAutoUnregisterWhenFinished(true);

		IEntityModifier fadeIn = new AlphaModifier(FADE_IN_DURATION, 0,
				RAYS_ALPHA);
		fadeIn.setAutoUnregisterWhenFinished(true);

		IEntityModifier stay = new DelayModifier(STAY_DURATION);
		stay.setAutoUnregisterWhenFinished(true);

		IEntityModifier fadeOut = new AlphaModifier(FADE_OUT_DURATION,
				RAYS_ALPHA, 0);
		fadeOut.setAutoUnregisterWhenFinished(true);

		IEntityModifier fade = new SequenceEntityModifier(fadeIn, stay,
				fadeOut);
		fade.setAutoUnregisterWhenFinished(true);

		IEntityModifier modifier = new ParallelEntityModifier(rotate, fade);
		modifier.setAutoUnregisterWhenFinished(true);
		return modifier;
	}

	@Override
	public void reset() {
		// Only hides the entity and does not call the base reset.
		setVisible(false);
	}
}
