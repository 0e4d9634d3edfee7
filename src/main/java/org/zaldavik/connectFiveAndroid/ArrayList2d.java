/*
 * Sparse 2-D grid mapping integer coordinates to values, backed by a HashMap keyed by Vector2i.
 * Only occupied cells take memory, and coordinates may be negative. Every public method
 * synchronizes on the grid, and clone gives a separate map, so callers can take a snapshot.
 * Lookups by x and y build a new key and so find entries only if Vector2i compares by coordinates.
 */
package org.zaldavik.connectFiveAndroid;

import java.util.HashMap;
import java.util.Iterator;

public class ArrayList2d<Type> implements Iterable<Type>, Cloneable{
	private HashMap<Vector2i, Type> map;

	public ArrayList2d() {
		this.map = new HashMap<Vector2i, Type>();
	}

	private ArrayList2d(final HashMap<Vector2i, Type> map) {
		this.map = map;
	}

	public synchronized Type get(final Vector2i xy){
		return map.get(xy);
	}

	public synchronized Type get(final int x, final int y){
		return get(new Vector2i(x, y));
	}

	public synchronized void add(final int x, final int y, final Type data){
		map.put(new Vector2i(x, y), data);
	}

	public synchronized void add(final Vector2i v, final Type data){
		map.put(v, data);
	}

	public synchronized void addIfAbsent(final Vector2i loc, final Type data) {
		if (!containsTupel(loc)){
			map.put(loc, data);
		}
	}
	
	public synchronized void addIfAbsent(final int x, final int y, final Type data) {
		addIfAbsent(new Vector2i(x, y), data);
	}

	public synchronized void remove(int x, int y){
		map.remove(new Vector2i(x, y));
	}

	public synchronized boolean containsValue(final Type t){
		return map.containsValue(t);
	}

	public synchronized boolean containsTupel(final int x, final int y){
		return containsTupel(new Vector2i(x, y));
	}

	public synchronized boolean containsTupel(final Vector2i location){
		return map.containsKey(location);
	}

	public synchronized int size(){
		return map.size();
	}

	@Override
	public synchronized Iterator<Type> iterator() {
		// The values view is live and the lock is released on return, so callers iterate inside
		// synchronized(grid) to keep other threads from changing the map meanwhile.
		if (!Thread.holdsLock(this)){
			throw new RuntimeException("Don't use this method without synchronizing on this object");
		}

		return map.values().iterator();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized ArrayList2d<Type> clone() {
		// Shallow copy: a new map holding the same key and value objects.
		return new ArrayList2d<Type>((HashMap<Vector2i, Type>) map.clone());
	}

	public synchronized void clear() {
		map.clear();
	}

	/**
	 * Returns {minX, maxX, maxY, minY}. Starting from 0 keeps 0 inside every range, which also
	 * lets the else-if skip a check: a value below a minimum that is at most 0 can't exceed a
	 * maximum that is at least 0. Keys (-2,1) and (3,-4) give {-2, 3, 1, -4}, and an empty grid
	 * gives all zeros.
	 */
	public synchronized int[] getBorders() {
		final int[] borders = new int[]{0, 0, 0, 0};
		for (final Vector2i key : map.keySet()) {
			if (key.x<borders[0]){
				borders[0]=key.x;
			}else if (key.x>borders[1]){
				borders[1]=key.x;
			}
			if (key.y>borders[2]){
				borders[2]=key.y;
			}else if (key.y<borders[3]){
				borders[3]=key.y;
			}		
		}
		return borders;
	}




}
