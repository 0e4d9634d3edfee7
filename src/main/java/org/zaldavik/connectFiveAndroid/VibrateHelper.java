/*
 * Gates engine vibration behind a static flag, read from the vibration preference when the class
 * is initialized. setEngine must be called before any vibrate call while enabled.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.engine.Engine;

public class VibrateHelper {
	public static long TYPE_BUTTON = 25;
	
	private static Engine engine;
	private static boolean enabled;
	
	static {
		setEnabled(Settings.getInstance().isVibrating());
	}
	
	public static void setEngine(Engine engine) {
		VibrateHelper.engine = engine;
	}
	public static void vibrate(long milliseconds) {
		if (enabled)
			engine.vibrate(milliseconds);
	}
	public static void vibrate(long[] pPattern, int pRepeat) {
		if (enabled)
			engine.vibrate(pPattern, pRepeat);
	}
	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		VibrateHelper.enabled = enabled;
	}

}
