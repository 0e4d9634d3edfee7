// Stand-in for AndEngine's IEntity (no drawing): tree links, transform, update and touch-area hit test.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.input.touch.TouchEvent;

public interface IEntity extends IUpdateHandler {
	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getWidthScaled();

	float getHeightScaled();

	void setScale(float pScale);

	void setScale(float pScaleX, float pScaleY);

	float getRotation();

	void setRotation(float pRotation);

	void setAlpha(float pAlpha);

	boolean isVisible();

	IEntity getParent();

	void setParent(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	boolean contains(float pX, float pY);

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
