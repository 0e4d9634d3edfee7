// Stand-in for AndEngine's AssetBitmapTextureAtlasSource: a PNG asset sized from its IHDR header.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final int mWidth;
	private final int mHeight;

	private AssetBitmapTextureAtlasSource(final int pWidth, final int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/** An asset that cannot be read is logged and gives a 0x0 source. */
	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
		int width = 0;
		int height = 0;
		// Only a PNG header is read for the size. A JPEG or any other format logs and gives 0x0,
		// while AndEngine sizes any image that BitmapFactory can decode.
		try (InputStream in = pAssetManager.open(pAssetPath)) {
			final DataInputStream data = new DataInputStream(in);
			final byte[] signatureAndLength = new byte[12];
			data.readFully(signatureAndLength);
			if (data.readInt() != 0x49484452) { // "IHDR"
				throw new IOException("Not a PNG file");
			}
			width = data.readInt();
			height = data.readInt();
		} catch (final IOException e) {
			Log.e("AndEngine", "Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
		}
		return new AssetBitmapTextureAtlasSource(width, height);
	}

	@Override
	public int getTextureWidth() {
		return mWidth;
	}

	@Override
	public int getTextureHeight() {
		return mHeight;
	}
}
