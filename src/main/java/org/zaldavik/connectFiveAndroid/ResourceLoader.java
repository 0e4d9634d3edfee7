package org.zaldavik.connectFiveAndroid;

import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.extension.svg.opengl.texture.atlas.bitmap.SVGBitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Utility class to load textures and sounds, hold the asset paths and also the memmory consumtion of the bitmaps.
 */
public class ResourceLoader {
	/**
	 * Built once at class initialisation from the external storage root, so the value does not
	 * follow later changes to that directory.
	 */
	public final static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Android" + File.separator + "data"
			+ File.separator + "org.zaldavik.connect5";
	/**
	 * Atomic so loads on different threads can add without locking. Both totals only grow, because
	 * nothing here subtracts when a texture is unloaded.
	 */
	private final AtomicInteger usedBitmaptTextureMemmory = new AtomicInteger(0);
	private final AtomicInteger usedSVGTextureMemmory = new AtomicInteger(0);
	private final BaseGameActivity activity;
	private final TextureManager manager;
	private final float scale;
	
	/**
	 * 
	 * @param context Context of this ResourceLoader.
	 * @param textureManager The TextureManager, needed for the texture source.
	 * @param scale The scale with witch all Textures will be loaded.
	 */
	public ResourceLoader(final BaseGameActivity context, final TextureManager textureManager, final float scale) {
		this.activity = context;
		this.scale = scale;
		this.manager = textureManager;

		// set the AssetBasePaths
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// These base paths are static on the factories, so constructing any loader resets them for
		// the whole process. SVG, sound and music asset names are then resolved relative to gfx/,
		// sfx/ and mfx/.
		SVGBitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		SoundFactory.setAssetBasePath("sfx/");
		MusicFactory.setAssetBasePath("mfx/");
	}
	
	/**
	 * Loads from the given asset an alpha textture as atlas with the given tile count.
	 * 
	 * @param textureName Path to the textureName, relative to 'assets/gfx/'.
	 * @param count Number of tile columns.
	 * @param row Number of tile rows.
	 * @return A TiledTextureRegion containing the gfx.
	 */
	public TiledTextureRegion loadAlphaTiledTexture(final String textureName, final int count, final int row) {
		final Pair<AssetBitmapTextureAtlasSource, BitmapTextureAtlas> pair = createSourceAndAtlas(textureName, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The whole image is split into count columns and row rows of equal size. For example, 4
		// by 2 on a 256x128 image gives 64x64 tiles.
		final TiledTextureRegion tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(pair.second, pair.first, 1, 1, count, row);
		this.manager.loadTexture(pair.second);
		// Read after the atlas is created, so the size counted includes the two-pixel padding
		// added by createAtlas.
		this.usedBitmaptTextureMemmory.addAndGet(pair.second.getTextureMemorySize());
		return tiledTextureRegion;
	}
	
	/**
	 * Loads from the given asset an alpha textture.
	 * 
	 * @param textureName Path to the textureName, relative to 'assets/gfx/'.
	 * @return A TextureRegion containing the gfx.
	 */
	public TextureRegion loadAlphaTexture(final String textureName) {
		final Pair<AssetBitmapTextureAtlasSource, BitmapTextureAtlas> pair = createSourceAndAtlas(textureName, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(pair.second, pair.first, 1, 1);
		this.manager.loadTexture(pair.second);
		this.usedBitmaptTextureMemmory.addAndGet(pair.second.getTextureMemorySize());
		return textureRegion;
	}

	/**
	 * Loads from the given asset a non alpha textture.
	 * 
	 * @param textureName Path to the textureName, relative to 'assets/gfx/'.
	 * @return A TextureRegion containing the gfx.
	 */
	public TextureRegion loadNonAlphaTexture(final String textureName) {
		final Pair<AssetBitmapTextureAtlasSource, BitmapTextureAtlas> pair = createSourceAndAtlas(textureName, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR);
		final TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(pair.second, pair.first, 1, 1);
		pair.second.load();
		this.usedBitmaptTextureMemmory.addAndGet(pair.second.getTextureMemorySize());
		return textureRegion;
	}

	private Pair<AssetBitmapTextureAtlasSource, BitmapTextureAtlas> createSourceAndAtlas(final String textureName, final BitmapTextureFormat textureFormat, final TextureOptions options) {
		// The source is created directly rather than through the factory, so the "gfx/" prefix has
		// to be added here by hand.
		final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(activity.getAssets(), "gfx/" + textureName);
		final BitmapTextureAtlas atlas = this.createAtlas(source.getTextureWidth(), source.getTextureHeight(), textureFormat, options);
		return new Pair<AssetBitmapTextureAtlasSource, BitmapTextureAtlas>(source, atlas);
	}

	private BitmapTextureAtlas createAtlas(final int width, final int hight, final BitmapTextureFormat textureFormat, final TextureOptions options) {
		// Every atlas is two pixels larger than its image in each dimension. For example, a 64x32
		// image gets a 66x34 atlas. Callers place the image at (1, 1), which leaves a one-pixel
		// margin on every side.
		return new BitmapTextureAtlas(manager, width + 2, hight + 2, textureFormat, options);
	}

	/**
	 * Loads the svg, scaled with the scale of this loader.
	 */
	public TextureRegion loadSVGTexture(final String fileName, final float width, final float height) {
		return loadSVGTexture(fileName, width, height, true);
	}

	public TextureRegion loadSVGTexture(final String fileName, final float width, final float hight, final boolean scale) {
		// When scale is true the size is multiplied by the loader scale and then truncated toward
		// zero. For example, 33 * 1.5 = 49.5 becomes 49. When scale is false the loader scale is
		// ignored.
		final int finalWidth = (int) (scale ? width * this.scale : width);
		final int finalHight = (int) (scale ? hight * this.scale : hight);

		final BitmapTextureAtlas atlas = this.createAtlas(finalWidth, finalHight, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion textureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, activity, fileName + ".svg", finalWidth, finalHight, 1, 1);
		atlas.load();
		this.usedSVGTextureMemmory.addAndGet(atlas.getTextureMemorySize());
		return textureRegion;
	}

	/**
	 * Loads the svg as tiled texture, each tile scaled with the scale of this loader.
	 */
	public TiledTextureRegion loadTiledSVGTexture(final String fileName, final float width, final float hight, final int count, final int row) {
		// Each tile is scaled and truncated before multiplying, so all tiles share one integer
		// size. For example, width 33, scale 1.5 and 4 columns gives 49 * 4 = 196, not 198.
		final int finalWidth = (int) (width * this.scale) * count;
		final int finalHight = (int) (hight * this.scale) * row;

		final BitmapTextureAtlas atlas = this.createAtlas(finalWidth, finalHight, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion textureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas, activity, fileName + ".svg", finalWidth, finalHight, 1, 1, count, row);
		atlas.load();
		this.usedSVGTextureMemmory.addAndGet(atlas.getTextureMemorySize());
		return textureRegion;
	}
	
	/**
	 * Sum of getTextureMemorySize over every bitmap atlas this loader has loaded.
	 */
	public int getUsedBitmapTextureMemmory() {
		return this.usedBitmaptTextureMemmory.get();
	}

	public int getSVGBitmapTextureMemmory() {
		return this.usedSVGTextureMemmory.get();
	}
	

	public Sound loadSound(String asset) {
		Sound sound;
		try {
			sound = SoundFactory.createSoundFromAsset(activity.getSoundManager(), activity, asset);
		} catch (IOException e) {
			// A failed load is only logged, and the method returns null, so callers must check for
			// null.
			Log.e("C5", "Can't load \"" + asset + "\"!");
			sound = null;
		}
		return sound;
	}
	
	public Music loadMusic(String asset) {
		Music music;
		try {
			music = MusicFactory.createMusicFromAsset(activity.getMusicManager(), activity, asset);
		} catch (IOException e) {
			Log.e("C5", "Can't load \"" + asset + "\"!");
			music = null;
		}
		return music;
	}
}
