// Stand-in for AndEngine's RotationByModifier: adds the given degrees to the rotation, spread over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationByModifier extends EntityModifier {
	private final float mRotation;

	public RotationByModifier(final float pDuration, final float pRotation) {
		super(pDuration, null);
		mRotation = pRotation;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mDuration > 0) {
			pItem.setRotation(pItem.getRotation() + mRotation * pSecondsElapsed / mDuration);
		}
	}
}
