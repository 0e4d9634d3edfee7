/*
 * Builds a sprite of any given size that tiles one bitmap across its area rather than stretching
 * it.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RepeatingSprite {
	public static Sprite createRepeatingSprite(final float width, final float height, final TextureManager pTextureManager, final IBitmapTextureAtlasSource pBitmapTextureAtlasSource, final VertexBufferObjectManager pVertexBufferObjectManager) throws IllegalArgumentException {
	        // The atlas is exactly the source's size and uses repeating wrap, so texture
	        // coordinates beyond its edge wrap around.
	        final BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(pTextureManager,  pBitmapTextureAtlasSource.getTextureWidth(),  pBitmapTextureAtlasSource.getTextureHeight(), BitmapTextureFormat.RGBA_8888, TextureOptions.REPEATING_NEAREST);
	        final ITextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(bitmapTextureAtlas, pBitmapTextureAtlasSource, 0, 0);
	        // Giving the region the sprite's size pushes texture coordinates past the image: a
	        // 64-pixel-wide source on a 256-wide sprite repeats four times across.
	        textureRegion.setTextureWidth(width);
	        textureRegion.setTextureHeight(height);
	        // The atlas is loaded here, so callers do not need to load it.
	        bitmapTextureAtlas.load();
	        return new Sprite(0, 0, width, height, textureRegion, pVertexBufferObjectManager);
	}
}
