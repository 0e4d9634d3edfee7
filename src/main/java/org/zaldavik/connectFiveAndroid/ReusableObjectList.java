package org.zaldavik.connectFiveAndroid;

import java.util.LinkedList;

/**
 * Reusable object list.
 */
public abstract class ReusableObjectList<E> {

	private final LinkedList<E> objectList = new LinkedList<E>();

	/**
	 * @return The next reusable object of this list.
	 */
	public synchronized E getReusedObject() {
		final E object;
		if (!this.objectList.isEmpty()) {
			// pop takes from the head while submitUnusedObject appends at the tail, so pooled
			// objects are reused oldest first.
			object = this.objectList.pop();
		} else {
			object = this.onCreate();
		}
		// Runs for recycled and freshly created objects alike, while the list lock is still held.
		this.onReuse(object);
		return object;
	}

	/**
	 * Calls this to add the given unused object to this list.
	 * @param unused
	 */
	public synchronized void submitUnusedObject(E unused) {
		// Nulls are dropped, so the pool never hands one out. Duplicates are not checked.
		if (unused != null)
			this.objectList.add(unused);
	}

	/**
	 * @return Create a new object for this list.
	 */
	protected abstract E onCreate();
	/**
	 * Reuse the object.
	 * @param reused
	 */
	protected abstract void onReuse(E reused);
}
