// Stand-in for AndEngine's ButtonSprite (no drawing): normal/pressed/disabled tiles; UP inside after DOWN clicks.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PRESSED = 1;
	private static final int STATE_DISABLED = 2;

	private final OnClickListener mOnClickListener;
	private boolean mEnabled = true;
	private int mState = STATE_NORMAL;

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, new TiledTextureRegion(pNormalTextureRegion.getTexture(), pNormalTextureRegion), pVertexBufferObjectManager);
		mOnClickListener = pOnClickListener;
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
		changeState(pEnabled ? STATE_NORMAL : STATE_DISABLED);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (!mEnabled) {
			changeState(STATE_DISABLED);
		} else if (pSceneTouchEvent.isActionDown()) {
			changeState(STATE_PRESSED);
		} else if (pSceneTouchEvent.isActionCancel() || !contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			changeState(STATE_NORMAL);
		} else if (pSceneTouchEvent.isActionUp() && mState == STATE_PRESSED) {
			changeState(STATE_NORMAL);
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	private void changeState(final int pState) {
		mState = pState;
		setCurrentTileIndex(pState < getTileCount() ? pState : 0);
	}

	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
