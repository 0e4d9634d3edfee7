package org.zaldavik.connectFiveAndroid;

/**
 * Immutable board position. Used as a HashMap key, so equality is by value.
 */
public class Vector2i {

	public final int x;
	public final int y;

	public Vector2i(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof Vector2i && ((Vector2i) o).x == x && ((Vector2i) o).y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
