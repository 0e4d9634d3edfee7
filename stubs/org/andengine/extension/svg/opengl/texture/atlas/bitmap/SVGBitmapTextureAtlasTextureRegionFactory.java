// Stand-in for AndEngine's SVG texture region factory (no rendering): checks the asset, returns regions of the given size.
package org.andengine.extension.svg.opengl.texture.atlas.bitmap;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class SVGBitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	private SVGBitmapTextureAtlasTextureRegionFactory() {
	}

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pWidth, final int pHeight, final int pTextureX, final int pTextureY) {
		checkAsset(pContext, pAssetPath);
		pBitmapTextureAtlas.checkBounds(pTextureX, pTextureY, pWidth, pHeight);
		return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, pWidth, pHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pWidth, final int pHeight, final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
		checkAsset(pContext, pAssetPath);
		pBitmapTextureAtlas.checkBounds(pTextureX, pTextureY, pWidth, pHeight);
		return TiledTextureRegion.create(pBitmapTextureAtlas, pTextureX, pTextureY, pWidth, pHeight, pTileColumns, pTileRows);
	}

	/**
	 * Only checks that the asset opens and holds at least one byte; the SVG is never parsed or
	 * rendered as in AndEngine's factory, so a malformed SVG file passes here.
	 */
	private static void checkAsset(final Context pContext, final String pAssetPath) {
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			if (in.read() < 0) {
				throw new IOException("Empty file");
			}
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading SVG asset: " + sAssetBasePath + pAssetPath, e);
		}
	}
}
