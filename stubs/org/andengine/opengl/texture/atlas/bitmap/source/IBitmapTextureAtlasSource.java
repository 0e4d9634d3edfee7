// Stand-in for AndEngine's IBitmapTextureAtlasSource: an image that can be placed on an atlas.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	int getTextureWidth();

	int getTextureHeight();
}
