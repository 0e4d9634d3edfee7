/*
 * Draws one Moiré menu entry as a dark grey rectangle behind white text, with an end-cap sprite on
 * each side. The rectangle is created with zero size, and setText sizes it to the text, scales
 * both caps to the new height and moves them to the outer edges. Selection widens the item by 10%
 * and unselection restores it. The end-cap texture is static and shared by all items, so
 * onLoadResources must have run before the first item is built.
 */
package org.zaldavik.connectFiveAndroid.design;

import java.util.Locale;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.ResourceLoader;

public class MoireMenuItem extends Rectangle implements ExtendedMenuItem {
	private static final float EXTRA_HIGHT = 10f;
	private final Text text;
	private final Sprite leftEnd;
	private final Sprite rightEnd;
	private final int id;
	private static TextureRegion menuItemEndTR;

	private static final float GREY_SCALE = 0.2f;

	public static void onLoadResources(ResourceLoader resourceLoader) {
		// One shared region serves every item, and the right cap reuses it mirrored.
		menuItemEndTR = resourceLoader.loadSVGTexture(MoireDesign.FOLDER + "menuItemEnd",
				20,
				50);
	}

	public MoireMenuItem(final MenuType type,
	                     VertexBufferObjectManager pVertexBufferObjectManager) {
		// The size starts at zero, and the setText call at the end of the constructor sets the
		// real size.
		super(0, 0, 0, 0, pVertexBufferObjectManager);
		// The enum ordinal serves as the menu ID that getID reports.
		id = type.ordinal();
		text = new Text(0,
				0,
				GameHUD.hudFont,
				"",
				32,
				new TextOptions(),
				this.getVertexBufferObjectManager());
		text.setAnchorCenter(0, 0);
		text.setPosition(this.getWidth() / 2,
				getHeight() / 2);
		text.setColor(Color.WHITE);
		attachChild(text);
		leftEnd = new Sprite(0,
				0,
				menuItemEndTR,
				this.getVertexBufferObjectManager());
		// Anchored at its bottom-right, the left cap extends leftward from its x position, outside
		// the rectangle.
		leftEnd.setAnchorCenter(1, 0);
		rightEnd = new Sprite(0,
				0,
				menuItemEndTR,
				this.getVertexBufferObjectManager());
		rightEnd.setAnchorCenter(0, 0);
		// A negative X scale mirrors the shared left-cap image to form the right cap.
		rightEnd.setScaleX(-1);
		attachChild(leftEnd);
		attachChild(rightEnd);

		this.setColor(GREY_SCALE,
				GREY_SCALE,
				GREY_SCALE);
		// The label comes from the enum name, for example Live_Matchmaking becomes "LIVE
		// MATCHMAKING".
		setText(type.toString().replace('_',
				' ').toUpperCase(Locale.US));
	}

	public void setText(String txt) {
		text.setText(txt);
		// Both caps are stretched so their height matches the item's height of text plus 10. If
		// the region is 50 high, a text 40 high gives a scale of (40 + 10) / 50 = 1.
		float scaleY = (text.getHeight() + EXTRA_HIGHT) / menuItemEndTR.getHeight();
		this.setHeight(text.getHeight() + EXTRA_HIGHT);
		leftEnd.setScaleY(scaleY);
		rightEnd.setScaleY(scaleY);
		setWidth(text.getWidth());
		leftEnd.setX(2);
		rightEnd.setX(getWidth() + rightEnd.getWidth() - 1);
	}

	@Override
	public CharSequence getText() {
		return text.getText();
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public void onSelected() {
		// Only the width grows on selection, by 10%.
		this.setScaleX(1.1f);
	}

	@Override
	public void onUnselected() {
		this.setScaleX(1f);
	}

	@Override
	public void reset() {}

}
