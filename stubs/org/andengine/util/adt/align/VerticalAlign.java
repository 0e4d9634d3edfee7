// Stand-in for AndEngine's VerticalAlign: vertical placement for menu layout (y axis up).
package org.andengine.util.adt.align;

public enum VerticalAlign {
	TOP, CENTER, BOTTOM
}
