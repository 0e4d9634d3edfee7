// Stand-in for AndEngine's ScrollDetector: one pointer's down/move/up as scroll start/scroll/finish with distances.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector {
	/**
	 * Fixed at 10 in this stub; AndEngine's ScrollDetector also accepts this distance as a
	 * constructor argument, with 10 as its default.
	 */
	private static final float TRIGGER_SCROLL_MINIMUM_DISTANCE = 10;

	private final IScrollDetectorListener mScrollDetectorListener;
	private boolean mEnabled = true;
	private int mPointerID = TouchEvent.INVALID_POINTER_ID;
	private boolean mTriggering;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		mScrollDetectorListener = pScrollDetectorListener;
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		if (!mEnabled) {
			return false;
		}
		final float x = getX(pTouchEvent);
		final float y = getY(pTouchEvent);
		final int pointerID = pTouchEvent.getPointerID();
		switch (pTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				if (mPointerID != TouchEvent.INVALID_POINTER_ID) {
					return false;
				}
				mPointerID = pointerID;
				mLastX = x;
				mLastY = y;
				mTriggering = false;
				return true;
			case TouchEvent.ACTION_MOVE:
				// A move that arrives while no pointer is captured is refused here; AndEngine's
				// detector instead starts tracking from that move.
				if (mPointerID != pointerID) {
					return false;
				}
				final float distanceX = x - mLastX;
				final float distanceY = y - mLastY;
				if (mTriggering || Math.abs(distanceX) > TRIGGER_SCROLL_MINIMUM_DISTANCE || Math.abs(distanceY) > TRIGGER_SCROLL_MINIMUM_DISTANCE) {
					if (mTriggering) {
						mScrollDetectorListener.onScroll(this, pointerID, distanceX, distanceY);
					} else {
						mScrollDetectorListener.onScrollStarted(this, pointerID, distanceX, distanceY);
						mTriggering = true;
					}
					mLastX = x;
					mLastY = y;
				}
				return true;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if (mPointerID == pointerID) {
					if (mTriggering) {
						mScrollDetectorListener.onScrollFinished(this, pointerID, x - mLastX, y - mLastY);
					}
					mPointerID = TouchEvent.INVALID_POINTER_ID;
				}
				return true;
			default:
				return false;
		}
	}

	protected float getX(final TouchEvent pTouchEvent) {
		return pTouchEvent.getX();
	}

	protected float getY(final TouchEvent pTouchEvent) {
		return pTouchEvent.getY();
	}

	public interface IScrollDetectorListener {
		void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}
}
