// Stand-in for AndEngine's BitmapTextureFormat: pixel format of a bitmap texture.
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
	RGBA_8888(4);

	private final int mBytesPerPixel;

	BitmapTextureFormat(final int pBytesPerPixel) {
		mBytesPerPixel = pBytesPerPixel;
	}

	public int getBytesPerPixel() {
		return mBytesPerPixel;
	}
}
