// Stand-in for AndEngine's CameraScene (no drawing): a scene fixed to the camera view; touches in camera coordinates.
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene {
	private volatile Camera mCamera;

	public CameraScene(final Camera pCamera) {
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setCamera(final Camera pCamera) {
		mCamera = pCamera;
	}

	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Camera camera = mCamera;
		// With no camera this stub passes the event on unconverted; AndEngine's CameraScene
		// returns false instead.
		if (camera == null) {
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
		final float[] cameraCoordinates = camera.getCameraSceneCoordinatesFromSceneCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return super.onSceneTouchEvent(TouchEvent.obtain(cameraCoordinates[0], cameraCoordinates[1], pSceneTouchEvent.getAction(), pSceneTouchEvent.getPointerID(), pSceneTouchEvent.getMotionEvent()));
	}
}
