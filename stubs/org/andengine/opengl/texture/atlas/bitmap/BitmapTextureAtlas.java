// Stand-in for AndEngine's BitmapTextureAtlas (no GL): size, format and memory of a texture; load() registers it.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class BitmapTextureAtlas {
	private final TextureManager mTextureManager;
	private final int mWidth;
	private final int mHeight;
	private final BitmapTextureFormat mBitmapTextureFormat;
	private final TextureOptions mTextureOptions;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) {
		mTextureManager = pTextureManager;
		mWidth = pWidth;
		mHeight = pHeight;
		mBitmapTextureFormat = pBitmapTextureFormat;
		mTextureOptions = pTextureOptions;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/** Bytes the texture takes: width * height * bytes per pixel. */
	public int getTextureMemorySize() {
		return mWidth * mHeight * mBitmapTextureFormat.getBytesPerPixel();
	}

	public void load() {
		mTextureManager.loadTexture(this);
	}

	/** Throws IllegalArgumentException when the area does not fit on the atlas. */
	public void checkBounds(final int pX, final int pY, final int pWidth, final int pHeight) {
		if (pX < 0 || pY < 0 || pX + pWidth > mWidth || pY + pHeight > mHeight) {
			throw new IllegalArgumentException("Area " + pWidth + "x" + pHeight + " at " + pX + "/" + pY + " exceeds the " + mWidth + "x" + mHeight + " texture");
		}
	}
}
