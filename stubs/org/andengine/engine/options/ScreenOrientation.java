// Stand-in for AndEngine's ScreenOrientation: the fixed orientation the activity asks for.
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED, LANDSCAPE_FIXED
}
