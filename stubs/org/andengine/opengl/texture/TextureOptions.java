// Stand-in for AndEngine's TextureOptions (no GL): the filter, wrap and premultiply settings, stored.
package org.andengine.opengl.texture;

import android.opengl.GLES20;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, false);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, true);
	public static final TextureOptions REPEATING_NEAREST = new TextureOptions(GLES20.GL_NEAREST, GLES20.GL_REPEAT, false);

	public final int mFilter;
	public final int mWrap;
	public final boolean mPreMultiplyAlpha;

	/**
	 * One filter value serves as both min and mag filter, and one wrap value serves both axes.
	 * AndEngine's TextureOptions keeps these four separately.
	 */
	public TextureOptions(final int pFilter, final int pWrap, final boolean pPreMultiplyAlpha) {
		mFilter = pFilter;
		mWrap = pWrap;
		mPreMultiplyAlpha = pPreMultiplyAlpha;
	}
}
