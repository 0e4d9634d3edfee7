// Stand-in for AndEngine's TextureManager (no GL): records which texture atlases are loaded.
package org.andengine.opengl.texture;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	private final Set<BitmapTextureAtlas> mTexturesLoaded = ConcurrentHashMap.newKeySet();

	/** Returns false when the texture was loaded already. */
	public boolean loadTexture(final BitmapTextureAtlas pTexture) {
		return mTexturesLoaded.add(pTexture);
	}
}
