// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: regions (whole or tiled) for a source placed on an atlas.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	private BitmapTextureAtlasTextureRegionFactory() {
	}

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromSource(final BitmapTextureAtlas pBitmapTextureAtlas, final IBitmapTextureAtlasSource pSource, final int pTextureX, final int pTextureY) {
		// Only the bounds are checked and a region is built. The source is not added to the atlas
		// as in AndEngine, so none of its pixels reach the texture.
		pBitmapTextureAtlas.checkBounds(pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight());
		return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight());
	}

	public static TiledTextureRegion createTiledFromSource(final BitmapTextureAtlas pBitmapTextureAtlas, final IBitmapTextureAtlasSource pSource, final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
		pBitmapTextureAtlas.checkBounds(pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight());
		return TiledTextureRegion.create(pBitmapTextureAtlas, pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight(), pTileColumns, pTileRows);
	}
}
