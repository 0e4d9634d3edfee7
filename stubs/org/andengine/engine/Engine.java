// Stand-in for AndEngine's Engine (no drawing): managers, ~60 updates/s on a daemon update thread, touch dispatch, vibration.
package org.andengine.engine;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener {
	private static final long UPDATE_INTERVAL_NANOS = 1000000000L / 60;

	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final Queue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private volatile Scene mScene;
	private volatile Vibrator mVibrator;
	private Thread mUpdateThread;
	private boolean mRunning;
	private boolean mDestroyed;

	public Engine(final EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Runs at the start of the next update on the update thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	// Lifecycle

	public synchronized void start() {
		if (mRunning || mDestroyed) {
			return;
		}
		mRunning = true;
		if (mUpdateThread == null) {
			mUpdateThread = new Thread(this::runUpdateThread, "UpdateThread");
			mUpdateThread.setDaemon(true);
			mUpdateThread.start();
		}
		notifyAll();
	}

	public synchronized void stop() {
		mRunning = false;
	}

	public synchronized boolean isRunning() {
		return mRunning;
	}

	/** Ends the update thread and releases the sounds and music. */
	public void onDestroy() {
		synchronized (this) {
			mDestroyed = true;
			mRunning = false;
			notifyAll();
		}
		mSoundManager.release();
		mMusicManager.releaseAll();
	}

	private void runUpdateThread() {
		long lastNanos = System.nanoTime();
		try {
			while (true) {
				synchronized (this) {
					if (!mRunning) {
						while (!mRunning && !mDestroyed) {
							wait();
						}
						lastNanos = System.nanoTime();
					}
					if (mDestroyed) {
						return;
					}
				}
				final long nowNanos = System.nanoTime();
				onUpdate((nowNanos - lastNanos) / 1e9f);
				lastNanos = nowNanos;
				final long sleepNanos = UPDATE_INTERVAL_NANOS - (System.nanoTime() - nowNanos);
				if (sleepNanos > 0) {
					Thread.sleep(sleepNanos / 1000000, (int) (sleepNanos % 1000000));
				}
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Queued work (touches included), then the engine's update handlers, the scene and the HUD. */
	protected void onUpdate(final float pSecondsElapsed) {
		for (int i = mUpdateThreadRunnables.size(); i > 0; i--) {
			final Runnable runnable = mUpdateThreadRunnables.poll();
			if (runnable == null) {
				break;
			}
			runnable.run();
		}
		for (final IUpdateHandler updateHandler : mUpdateHandlers) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
		final HUD hud = mCamera.getHUD();
		if (hud != null) {
			hud.onUpdate(pSecondsElapsed);
		}
	}

	// Touch

	/**
	 * The surface (the view's size, or the camera's when there is no view) maps onto the camera:
	 * origin top-left and y down on the surface, y up in the scene. Dispatch is queued on the update
	 * thread: HUD first, then the scene. Ignored while the engine is stopped.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if (!isRunning()) {
			return false;
		}
		final float surfaceWidth = pView != null && pView.getWidth() > 0 ? pView.getWidth() : mCamera.getWidth();
		final float surfaceHeight = pView != null && pView.getHeight() > 0 ? pView.getHeight() : mCamera.getHeight();
		final int index = pMotionEvent.getActionIndex();
		final float cameraX = pMotionEvent.getX(index) * mCamera.getWidth() / surfaceWidth;
		final float cameraY = mCamera.getHeight() - pMotionEvent.getY(index) * mCamera.getHeight() / surfaceHeight;
		final float[] scene = mCamera.getSceneCoordinatesFromCameraSceneCoordinates(cameraX, cameraY);
		final int action;
		switch (pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				action = TouchEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				action = TouchEvent.ACTION_UP;
				break;
			default:
				action = pMotionEvent.getActionMasked();
				break;
		}
		final TouchEvent touchEvent = TouchEvent.obtain(scene[0], scene[1], action, pMotionEvent.getPointerId(index), MotionEvent.obtain(pMotionEvent));
		runOnUpdateThread(() -> onTouchEvent(touchEvent));
		return true;
	}

	private void onTouchEvent(final TouchEvent pTouchEvent) {
		final HUD hud = mCamera.getHUD();
		if (hud != null && hud.onSceneTouchEvent(pTouchEvent)) {
			return;
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onSceneTouchEvent(pTouchEvent);
		}
	}

	// Vibration

	public boolean enableVibrator(final Context pContext) {
		mVibrator = (Vibrator) pContext.getSystemService(Context.VIBRATOR_SERVICE);
		return mVibrator != null;
	}

	public void vibrate(final long pMilliseconds) {
		final Vibrator vibrator = mVibrator;
		// Does nothing until enableVibrator has found a vibrator, and the pattern overload below
		// does the same; AndEngine's Engine throws IllegalStateException instead.
		if (vibrator != null) {
			vibrator.vibrate(pMilliseconds);
		}
	}

	public void vibrate(final long[] pPattern, final int pRepeat) {
		final Vibrator vibrator = mVibrator;
		if (vibrator != null) {
			vibrator.vibrate(pPattern, pRepeat);
		}
	}
}
