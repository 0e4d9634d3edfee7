// Stand-in for AndEngine's TiledTextureRegion: equal tiles, row by row; its size is one tile's.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TiledTextureRegion implements ITextureRegion {
	private final BitmapTextureAtlas mTexture;
	private final ITextureRegion[] mTextureRegions;

	public TiledTextureRegion(final BitmapTextureAtlas pTexture, final ITextureRegion... pTextureRegions) {
		mTexture = pTexture;
		mTextureRegions = pTextureRegions;
	}

	public static TiledTextureRegion create(final BitmapTextureAtlas pTexture, final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight, final int pTileColumns, final int pTileRows) {
		final float tileWidth = (float) pTextureWidth / pTileColumns;
		final float tileHeight = (float) pTextureHeight / pTileRows;
		final ITextureRegion[] tiles = new ITextureRegion[pTileColumns * pTileRows];
		for (int row = 0; row < pTileRows; row++) {
			for (int column = 0; column < pTileColumns; column++) {
				tiles[row * pTileColumns + column] = new TextureRegion(pTexture, pTextureX + column * tileWidth, pTextureY + row * tileHeight, tileWidth, tileHeight);
			}
		}
		return new TiledTextureRegion(pTexture, tiles);
	}

	public int getTileCount() {
		return mTextureRegions.length;
	}

	public ITextureRegion getTextureRegion(final int pTileIndex) {
		return mTextureRegions[pTileIndex];
	}

	@Override
	public BitmapTextureAtlas getTexture() {
		return mTexture;
	}

	@Override
	public float getWidth() {
		// This always gives tile 0's size. AndEngine tracks a current tile index and reports that
		// tile's size instead.
		return mTextureRegions[0].getWidth();
	}

	@Override
	public float getHeight() {
		return mTextureRegions[0].getHeight();
	}

	@Override
	public void setTextureWidth(final float pTextureWidth) {
		// Every tile is resized. AndEngine's TiledTextureRegion resizes only the current tile.
		for (final ITextureRegion tile : mTextureRegions) {
			tile.setTextureWidth(pTextureWidth);
		}
	}

	@Override
	public void setTextureHeight(final float pTextureHeight) {
		for (final ITextureRegion tile : mTextureRegions) {
			tile.setTextureHeight(pTextureHeight);
		}
	}

	@Override
	public TiledTextureRegion deepCopy() {
		final ITextureRegion[] tiles = new ITextureRegion[mTextureRegions.length];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = mTextureRegions[i].deepCopy();
		}
		return new TiledTextureRegion(mTexture, tiles);
	}
}
