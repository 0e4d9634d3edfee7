// Stand-in for AndEngine's SurfaceScrollDetector: a ScrollDetector measuring in surface pixels (MotionEvent, y down).
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class SurfaceScrollDetector extends ScrollDetector {
	public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		super(pScrollDetectorListener);
	}

	@Override
	protected float getX(final TouchEvent pTouchEvent) {
		return pTouchEvent.getMotionEvent() != null ? pTouchEvent.getMotionEvent().getX() : pTouchEvent.getX();
	}

	@Override
	protected float getY(final TouchEvent pTouchEvent) {
		// Without a MotionEvent, this falls back to the negated scene y. AndEngine reads the
		// MotionEvent with no such fallback.
		return pTouchEvent.getMotionEvent() != null ? pTouchEvent.getMotionEvent().getY() : -pTouchEvent.getY();
	}
}
