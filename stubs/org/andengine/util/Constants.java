// Stand-in for AndEngine's Constants: indices into the float[] coordinate pairs the engine returns.
package org.andengine.util;

public final class Constants {
	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;

	private Constants() {
	}
}
