// Stand-in for AndEngine's ZoomCamera: a camera with a zoom factor around its centre.
package org.andengine.engine.camera;

public class ZoomCamera extends Camera {
	private volatile float mZoomFactor = 1;

	public ZoomCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public float getZoomFactor() {
		return mZoomFactor;
	}

	public void setZoomFactor(final float pZoomFactor) {
		mZoomFactor = pZoomFactor;
	}

	@Override
	protected float getZoom() {
		return mZoomFactor;
	}
}
