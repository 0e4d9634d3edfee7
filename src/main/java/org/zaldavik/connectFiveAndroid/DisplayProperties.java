package org.zaldavik.connectFiveAndroid;

import android.util.DisplayMetrics;

/**
 * Size of the display in pixels, read once at start. displaySizeAdjustment scales sizes made for a
 * 480 px wide display, so 1080 px gives 2.25.
 */
public class DisplayProperties {
	public static int displayWidth;
	public static int displayHeight;
	public static float displayWidthF;
	public static float displayHeightF;
	public static float displaySizeAdjustment;
	public static float displayDiagonalF;
	public static int displayDiagonal;
	public static boolean displayIsHD;

	public static void setFromDisplay(final DisplayMetrics metrics) {
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		displayWidthF = displayWidth;
		displayHeightF = displayHeight;
		displaySizeAdjustment = Math.min(displayWidthF, displayHeightF) / 480f;
		displayDiagonalF = (float) Math.sqrt(displayWidthF * displayWidthF + displayHeightF * displayHeightF);
		displayDiagonal = (int) displayDiagonalF;
		displayIsHD = Math.min(displayWidth, displayHeight) >= 720;
	}
}
