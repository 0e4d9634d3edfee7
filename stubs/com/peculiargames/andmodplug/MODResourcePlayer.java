/* Stand-in for andmodplug's MODResourcePlayer: a silent sound device. It loads a module from a raw
 * resource and plays it for a nominal one millisecond per byte, a pattern per 1024 bytes (the size
 * of a 4-channel pattern); the position stops changing at the end. */
package com.peculiargames.andmodplug;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class MODResourcePlayer extends Thread {

	private static final int TICK_MS = 20;
	private static final int PATTERN_MS = 1024;

	private final Context context;
	private byte[] module = new byte[0];
	private int pos;
	private boolean paused;
	private boolean closed;
	private float volume = 1f;

	public MODResourcePlayer(final Context context) {
		this.context = context;
	}

	/** Replaces the module and plays it from its start; false if the resource can't be read. */
	public synchronized boolean LoadMODResource(final int id) {
		pos = 0;
		try (InputStream in = context.getResources().openRawResource(id)) {
			module = in.readAllBytes();
			return true;
		} catch (IOException e) {
			module = new byte[0];
			return false;
		}
	}

	/** Decides whether start() begins paused. */
	public synchronized void startPaused(final boolean startPaused) {
		paused = startPaused;
	}

	public synchronized void PausePlay() {
		paused = true;
	}

	public synchronized void UnPausePlay() {
		paused = false;
	}

	public synchronized void setVolume(final float volume) {
		this.volume = volume;
	}

	/** Milliseconds played of the current module. */
	public synchronized int getCurrentPos() {
		return pos;
	}

	public synchronized int getCurrentPattern() {
		return pos / PATTERN_MS;
	}

	public synchronized void setCurrentPattern(final int pattern) {
		pos = Math.min(module.length, Math.max(0, pattern) * PATTERN_MS);
	}

	public synchronized void StopAndClose() {
		closed = true;
		module = new byte[0];
		notifyAll();
	}

	@Override
	public synchronized void run() {
		while (!closed) {
			try {
				wait(TICK_MS);
			} catch (InterruptedException e) {
				return;
			}
			if (!paused && !closed)
				pos = Math.min(module.length, pos + TICK_MS);
		}
	}
}
