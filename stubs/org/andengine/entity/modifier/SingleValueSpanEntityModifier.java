// Stand-in for AndEngine's SingleValueSpanEntityModifier: one value moved linearly from start to end over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class SingleValueSpanEntityModifier extends EntityModifier {
	private final float mFromValue;
	private final float mValueSpan;

	public SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue) {
		this(pDuration, pFromValue, pToValue, null);
	}

	public SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
		mFromValue = pFromValue;
		mValueSpan = pToValue - pFromValue;
	}

	protected abstract void onSetInitialValue(IEntity pItem, float pValue);

	protected abstract void onSetValue(IEntity pItem, float pPercentageDone, float pValue);

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		onSetInitialValue(pItem, mFromValue);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		// Always linear in this stub; AndEngine passes the elapsed time through the modifier's
		// ease function, which is linear only by default.
		final float percentageDone = getPercentageDone();
		onSetValue(pItem, percentageDone, mFromValue + mValueSpan * percentageDone);
	}
}
