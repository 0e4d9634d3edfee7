// Stand-in for AndEngine's Entity (no drawing): AnchorCenter transform (y up), colour, children, modifiers, handlers.
package org.andengine.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;

public class Entity implements IEntity {
	// Copy-on-write: other threads may change them while the update thread walks them.
	private final List<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private volatile IEntity mParent;

	private volatile float mX;
	private volatile float mY;
	private volatile float mWidth;
	private volatile float mHeight;
	private volatile float mAnchorCenterX = 0.5f;
	private volatile float mAnchorCenterY = 0.5f;
	private volatile float mScaleX = 1;
	private volatile float mScaleY = 1;
	private volatile float mScaleCenterX = 0.5f;
	private volatile float mScaleCenterY = 0.5f;
	private volatile float mRotation;
	private final Color mColor = new Color(1, 1, 1);
	private volatile boolean mVisible = true;
	private volatile boolean mIgnoreUpdate;

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this(pX, pY, 0, 0);
	}

	public Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	// Position and size

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	public void setX(final float pX) {
		mX = pX;
	}

	public void setY(final float pY) {
		mY = pY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setWidth(final float pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		mHeight = pHeight;
	}

	public void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public float getWidthScaled() {
		return mWidth * mScaleX;
	}

	@Override
	public float getHeightScaled() {
		return mHeight * mScaleY;
	}

	/** Relative point (0..1 of the size) that sits at the position. */
	public void setAnchorCenter(final float pAnchorCenterX, final float pAnchorCenterY) {
		mAnchorCenterX = pAnchorCenterX;
		mAnchorCenterY = pAnchorCenterY;
	}

	public void setOffsetCenter(final float pOffsetCenterX, final float pOffsetCenterY) {
		setAnchorCenter(pOffsetCenterX, pOffsetCenterY);
	}

	// Scale and rotation

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	@Override
	public void setScale(final float pScaleX, final float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleX(final float pScaleX) {
		mScaleX = pScaleX;
	}

	public void setScaleY(final float pScaleY) {
		mScaleY = pScaleY;
	}

	/** Relative point (0..1 of the size) that scaling keeps in place. */
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public void setScaleCenterX(final float pScaleCenterX) {
		mScaleCenterX = pScaleCenterX;
	}

	public void setScaleCenterY(final float pScaleCenterY) {
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	public float getRotation() {
		return mRotation;
	}

	/** Degrees, clockwise, around the centre. */
	@Override
	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	// Colour and visibility

	public Color getColor() {
		return mColor;
	}

	public void setColor(final Color pColor) {
		mColor.set(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mColor.set(pRed, pGreen, pBlue, mColor.getAlpha());
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mColor.set(pRed, pGreen, pBlue, pAlpha);
	}

	public float getAlpha() {
		return mColor.getAlpha();
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mColor.setAlpha(pAlpha);
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public boolean isIgnoreUpdate() {
		return mIgnoreUpdate;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		mIgnoreUpdate = pIgnoreUpdate;
	}

	// Tree

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		mParent = pEntity;
	}

	public void attachChild(final IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity '" + pEntity.getClass().getSimpleName() + "' already has a parent");
		}
		pEntity.setParent(this);
		mChildren.add(pEntity);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (pEntity != null && mChildren.remove(pEntity)) {
			pEntity.setParent(null);
			return true;
		}
		return false;
	}

	public void detachChildren() {
		for (final IEntity child : mChildren) {
			detachChild(child);
		}
	}

	public boolean detachSelf() {
		final IEntity parent = mParent;
		return parent != null && parent.detachChild(this);
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public IEntity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	// Modifiers and update handlers

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	public int getEntityModifierCount() {
		return mEntityModifiers.size();
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Modifiers first (finished ones that auto-unregister are removed), then handlers, then children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : mEntityModifiers) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
				mEntityModifiers.remove(modifier);
			}
		}
		for (final IUpdateHandler updateHandler : mUpdateHandlers) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		for (final IEntity child : mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		// Children are left as they are here, whereas AndEngine's Entity.reset also resets each
		// child.
		mVisible = true;
		mRotation = 0;
		mScaleX = 1;
		mScaleY = 1;
		mColor.set(1, 1, 1, 1);
		for (final IEntityModifier modifier : mEntityModifiers) {
			modifier.reset();
		}
	}

	// Touch area and coordinates

	/** Hit test on the entity's rectangle, through the transforms of the entity and all its parents. */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float[] inParent = localToParent(pX, pY);
		final IEntity parent = mParent;
		return parent == null ? inParent : parent.convertLocalToSceneCoordinates(inParent[0], inParent[1]);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final IEntity parent = mParent;
		final float[] inParent = parent == null ? new float[] { pX, pY } : parent.convertSceneToLocalCoordinates(pX, pY);
		return parentToLocal(inParent[0], inParent[1]);
	}

	/** Scale around the scale centre, rotate around the centre, then move the anchor point to the position. */
	private float[] localToParent(float pX, float pY) {
		final float w = mWidth;
		final float h = mHeight;
		final float scaleCenterX = mScaleCenterX * w;
		final float scaleCenterY = mScaleCenterY * h;
		pX = scaleCenterX + (pX - scaleCenterX) * mScaleX;
		pY = scaleCenterY + (pY - scaleCenterY) * mScaleY;
		// Always rotates about the centre here; AndEngine's Entity rotates about a rotation centre
		// set with setRotationCenter, which defaults to the centre.
		final float[] rotated = rotate(pX, pY, -mRotation, w * 0.5f, h * 0.5f);
		return new float[] { rotated[0] + mX - mAnchorCenterX * w, rotated[1] + mY - mAnchorCenterY * h };
	}

	private float[] parentToLocal(final float pX, final float pY) {
		final float w = mWidth;
		final float h = mHeight;
		final float[] unrotated = rotate(pX - mX + mAnchorCenterX * w, pY - mY + mAnchorCenterY * h, mRotation, w * 0.5f, h * 0.5f);
		final float scaleCenterX = mScaleCenterX * w;
		final float scaleCenterY = mScaleCenterY * h;
		return new float[] { scaleCenterX + (unrotated[0] - scaleCenterX) / mScaleX, scaleCenterY + (unrotated[1] - scaleCenterY) / mScaleY };
	}

	/** Counter-clockwise by pDegrees around (pCenterX, pCenterY). */
	private static float[] rotate(final float pX, final float pY, final float pDegrees, final float pCenterX, final float pCenterY) {
		if (pDegrees == 0) {
			return new float[] { pX, pY };
		}
		final double radians = Math.toRadians(pDegrees);
		final double cos = Math.cos(radians);
		final double sin = Math.sin(radians);
		final float dx = pX - pCenterX;
		final float dy = pY - pCenterY;
		return new float[] { pCenterX + (float) (dx * cos - dy * sin), pCenterY + (float) (dx * sin + dy * cos) };
	}
}
