// Stand-in for AndEngine's Text (no drawing): text with a character maximum, sized by the font (lines * line height).
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Shape {
	private final IFont mFont;
	private final int mCharactersMaximum;
	private final TextOptions mTextOptions;
	private CharSequence mText;
	private float mLineWidthMaximum;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		mTextOptions = pTextOptions;
		setText(pText);
	}

	public int getCharactersMaximum() {
		return mCharactersMaximum;
	}

	public synchronized CharSequence getText() {
		return mText;
	}

	public synchronized float getLineWidthMaximum() {
		return mLineWidthMaximum;
	}

	/** Throws IllegalArgumentException when the text has more visible characters than the maximum. */
	public synchronized void setText(final CharSequence pText) {
		int visible = 0;
		for (int i = 0; i < pText.length(); i++) {
			if (!Character.isWhitespace(pText.charAt(i))) {
				visible++;
			}
		}
		if (visible > mCharactersMaximum) {
			// AndEngine's Text throws its OutOfCharactersException when the maximum is exceeded;
			// this stub throws IllegalArgumentException instead.
			throw new IllegalArgumentException("Text has " + visible + " characters, maximum is " + mCharactersMaximum);
		}
		final boolean wrap = mTextOptions.getAutoWrap() == AutoWrap.WORDS;
		final List<String> lines = new ArrayList<String>();
		for (final String paragraph : pText.toString().split("\n", -1)) {
			if (!wrap) {
				lines.add(paragraph);
				continue;
			}
			final StringBuilder line = new StringBuilder();
			for (final String word : paragraph.split(" ")) {
				if (line.length() > 0 && mFont.measureText(line + " " + word) > mTextOptions.getAutoWrapWidth()) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		float widest = 0;
		for (final String line : lines) {
			widest = Math.max(widest, mFont.measureText(line));
		}
		mText = pText;
		mLineWidthMaximum = widest;
		// The height is just lines times line height; AndEngine also adds the text options'
		// leading between lines, which this stub's options do not carry.
		setSize(wrap ? mTextOptions.getAutoWrapWidth() : widest, lines.size() * mFont.getLineHeight());
	}
}
