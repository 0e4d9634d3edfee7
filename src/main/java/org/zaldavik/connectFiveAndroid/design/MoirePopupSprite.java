/*
 * Shows a win banner for player A or B as one of two tiles of a shared texture, loaded from the
 * current design's folder. The sprite starts hidden. show picks the tile, makes it visible and
 * runs a modifier sequence that fades and scales it in, holds it and fades it out. The sequence's
 * finish listener then hides it again. reset hides it directly. Every modifier is set to
 * unregister itself when finished, so a completed popup leaves no modifiers on the sprite.
 */
package org.zaldavik.connectFiveAndroid.design;

import android.opengl.GLES20;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.ResourceLoader;
import org.zaldavik.connectFiveAndroid.Settings;

public class MoirePopupSprite extends TiledSprite implements PopupSprite {

	/**
	 * The region is split into 1 column and 2 rows: tile 0 is player A's banner and tile 1 is
	 * player B's. It is loaded from the folder reported by the current Settings design rather than
	 * from FOLDER.
	 */
	private static TiledTextureRegion textureRegion;
	private final float maxScale;

	public static void onLoadResources(ResourceLoader resourceLoader) {
		textureRegion = resourceLoader.loadAlphaTiledTexture(Settings.getInstance()
				.getDesign()
				.getFolder() + "popup.png", 1, 2);
	}

	public MoirePopupSprite(float pX,
	                        float pY,
	                        VertexBufferObjectManager vertexBufferObjectManager) {
		super(pX, pY, textureRegion, vertexBufferObjectManager);
		setAnchorCenter(0.5f, 0.5f);
		// Standard alpha blending, so the transparent parts of the texture show the scene behind.
		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		setVisible(false);
		// The final scale of the scale-in step depends on the display size factor.
		maxScale = DisplayProperties.displaySizeAdjustment * 0.4f;
	}

	@Override
	public void showPlayerAwin(Gamelogic.GameType gameType) {
		show(0);
	}
	@Override
	public void showPlayerBwin(Gamelogic.GameType gameType) {
		show(1);
	}
	private void show(int index) {
		this.setCurrentTileIndex(index);
		this.setVisible(true);
		// Timeline: 0.5 s fade and scale in together, 5 s hold, 3 s fade out, then hidden.
		IEntityModifier fadeInModifier = new AlphaModifier(0.5f, 0, 1);
		fadeInModifier.setAutoUnregisterWhenFinished(true);
		// The scale-in runs from 0 to maxScale over the same 0.5 s as the fade-in, because both
		// run in parallel.
		IEntityModifier scaleInModifier = new ScaleModifier(0.5f, 0, maxScale);
		scaleInModifier.setAutoUnregisterWhenFinished(true);
		IEntityModifier inModifier = new ParallelEntityModifier(fadeInModifier, scaleInModifier);
		inModifier.setAutoUnregisterWhenFinished(true);
		IEntityModifier holdModifier = new DelayModifier(5);
		holdModifier.setAutoUnregisterWhenFinished(true);
		IEntityModifier fadeOutModifier = new FadeOutModifier(3);
		fadeOutModifier.setAutoUnregisterWhenFinished(true);
		IEntityModifier seqModifier = new SequenceEntityModifier(inModifier, holdModifier, fadeOutModifier);
		// After the fade-out the sprite is transparent but still visible, so the listener hides
		// it.
		seqModifier.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
			                              IEntity pItem) {}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
			                               IEntity pItem) {
				setVisible(false);
			}
		});
		seqModifier.setAutoUnregisterWhenFinished(true);
		registerEntityModifier(seqModifier);
	}

	@Override
	public void reset() {
		setVisible(false);
	}

}
