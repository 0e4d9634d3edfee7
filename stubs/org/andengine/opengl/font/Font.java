// Stand-in for AndEngine's Font (no glyphs): measures with an android.graphics.Paint; line height = descent - ascent.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font implements IFont {
	private final FontManager mFontManager;
	private final BitmapTextureAtlas mTexture;
	private final Paint mPaint = new Paint();

	public Font(final FontManager pFontManager, final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mFontManager = pFontManager;
		mTexture = pTexture;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	public void load() {
		mTexture.load();
		mFontManager.loadFont(this);
	}

	@Override
	public synchronized float getLineHeight() {
		final Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	@Override
	public synchronized float measureText(final CharSequence pText) {
		return mPaint.measureText(pText, 0, pText.length());
	}
}
