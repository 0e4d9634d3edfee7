// Stand-in for AndEngine's Camera: centre, size and HUD; converts camera (0..w, 0..h, y up) to scene coordinates.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;

public class Camera {
	private final float mWidth;
	private final float mHeight;
	private volatile float mCenterX;
	private volatile float mCenterY;
	private volatile HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
		mCenterX = pX + pWidth * 0.5f;
		mCenterY = pY + pHeight * 0.5f;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}

	public void offsetCenter(final float pX, final float pY) {
		setCenter(mCenterX + pX, mCenterY + pY);
	}

	public HUD getHUD() {
		return mHUD;
	}

	public void setHUD(final HUD pHUD) {
		mHUD = pHUD;
		if (pHUD != null) {
			pHUD.setCamera(this);
		}
	}

	/** Scene units shown per camera unit is 1 / zoom. */
	protected float getZoom() {
		return 1;
	}

	/**
	 * This stub has no camera rotation, unlike AndEngine's Camera, whose setRotation also turns
	 * these conversions; here they only shift by the centre and scale by getZoom.
	 */
	public float[] getSceneCoordinatesFromCameraSceneCoordinates(final float pCameraSceneX, final float pCameraSceneY) {
		final float zoom = getZoom();
		return new float[] { mCenterX + (pCameraSceneX - mWidth * 0.5f) / zoom, mCenterY + (pCameraSceneY - mHeight * 0.5f) / zoom };
	}

	public float[] getCameraSceneCoordinatesFromSceneCoordinates(final float pSceneX, final float pSceneY) {
		final float zoom = getZoom();
		return new float[] { (pSceneX - mCenterX) * zoom + mWidth * 0.5f, (pSceneY - mCenterY) * zoom + mHeight * 0.5f };
	}
}
