// Stand-in for AndEngine's FontManager: records the loaded fonts.
package org.andengine.opengl.font;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FontManager {
	private final Set<Font> mFontsLoaded = ConcurrentHashMap.newKeySet();

	public void loadFont(final Font pFont) {
		mFontsLoaded.add(pFont);
	}
}
