/*
 * Builds a menu button from two static SVG textures, so onLoadResources must run before any
 * constructor, which reads itemBackground and itemHighlight. Each item carries a centered black
 * label scaled to 0.8 and a faint highlight sprite drawn over the background. Selecting enlarges
 * the whole item to 1.1 and unselecting restores 1.0.
 */
package org.zaldavik.connectFiveAndroid.design;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.scene.menu.item.SpriteMenuItem;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public class NovaMenuItem extends SpriteMenuItem implements
		ExtendedMenuItem {

	private static final float TEXT_SCALE_FACTOR = 0.8f;
	private static TextureRegion itemBackground;
	private static TextureRegion itemHighlight;
	private final Text text;

	public static void onLoadResources(ResourceLoader resourceLoader) {
		itemBackground = resourceLoader.loadSVGTexture(
				NovaDesign.FOLDER + "buttonNormal", 300, 50);
		itemHighlight = resourceLoader.loadSVGTexture(
				NovaDesign.FOLDER + "buttonHighlight", 300, 50);
	}

	/**
	 * The title comes from the enum constant's name with underscores turned into spaces, and the
	 * id is its ordinal; for example a constant A_B gives the title "A B".
	 */
	public NovaMenuItem(MenuType type,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		this(type.ordinal(), type.toString().replace('_', ' '),
				pVertexBufferObjectManager);
	}

	public NovaMenuItem(int id, String title,
			VertexBufferObjectManager pVertexBufferObjectManager) {

		super(id, itemBackground, pVertexBufferObjectManager);
		this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Text
		text = new Text(0, 0, GameHUD.hudFont, title, 30,
				new TextOptions(),
				pVertexBufferObjectManager);
		// The label is created with room for 30 characters, which setText checks against. It is
		// centered on the button by putting its center anchor at half the button's width and
		// height.
		text.setPosition(getWidth() / 2, getHeight() / 2);
		text.setAnchorCenter(0.5f, 0.5f);
		text.setColor(Color.BLACK);
		text.setScale(TEXT_SCALE_FACTOR);
		this.attachChild(text);

		// Hover
		Sprite hover = new Sprite(0, 0, itemHighlight,
				pVertexBufferObjectManager);
		// Anchoring the highlight at its corner at (0,0) lines it up with the button's origin; its
		// texture has the same 300 by 50 size as the background, and at alpha 0.17 it only tints
		// it.
		hover.setAnchorCenter(0, 0);
		hover.setAlpha(0.17f);
		hover.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.attachChild(hover);
	}

	@Override
	public void setText(String text) {
		// Titles longer than the label's character capacity (30, set in the constructor) are
		// rejected with IllegalArgumentException.
		if (this.text.getCharactersMaximum() < text.length()) {
			throw new IllegalArgumentException(
					"String \"text\" is to long");
		}
		this.text.setText(text);
	}
	
	@Override
	public CharSequence getText() {
		return this.text.getText();
	}

	@Override
	public void onSelected() {
		this.setScale(1.1f);
	}

	@Override
	public void onUnselected() {
		this.setScale(1.0f);
	}

	@Override
	public void reset() {
	}
}
