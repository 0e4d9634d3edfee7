// Stand-in for AndEngine's Direction: the side a menu slides in from.
package org.andengine.util.adt.spatial;

public enum Direction {
	UP, DOWN, LEFT, RIGHT
}
