// Stand-in for AndEngine's HorizontalAlign: horizontal placement for text and menu layout.
package org.andengine.util.adt.align;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
