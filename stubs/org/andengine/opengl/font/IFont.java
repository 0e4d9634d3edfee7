// Stand-in for AndEngine's IFont: line height and text width of a font, in pixels.
package org.andengine.opengl.font;

public interface IFont {
	float getLineHeight();

	float measureText(CharSequence pText);
}
