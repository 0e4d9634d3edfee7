package org.zaldavik.connectFiveAndroid;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.util.modifier.IModifier;

public class VibrateModifier extends SingleValueSpanEntityModifier {

	/**
	 * Always overwritten by the constructor.
	 */
	private float rotmax = 360f/32f;
	private float PI2vibes;

	/**
	 * Rotates back and forth up to the max rotation vibrationamplitude for the given seconds with vibrationsPerSecond.  
	 * 
	 * @param vibrationSec
	 * @param vibrationamplitude
	 * @param vibrationsPerSecond
	 */
	public VibrateModifier(float vibrationSec, float vibrationamplitude, float vibrationsPerSecond) {
		// The value runs from 0 to vibrationSec over vibrationSec seconds, so pValue equals the
		// elapsed seconds.
		super(vibrationSec, 0, vibrationSec);
		this.rotmax = vibrationamplitude;
		// Angular frequency. For example, 4 vibrations per second gives about 25.13 rad/s, which
		// is four full sine cycles each second.
		this.PI2vibes = 2f * (float) Math.PI * vibrationsPerSecond;
	}

	@Override
	public VibrateModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		throw new IModifier.DeepCopyNotSupportedException();
	}

	@Override
	protected void onSetInitialValue(IEntity pItem, float pValue) {
		pItem.setRotation(0);
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentageDone, float pValue) {
		// Rotation swings between -rotmax and +rotmax. It ends at 0 only when vibrationSec times
		// vibrationsPerSecond is a multiple of 0.5.
		pItem.setRotation(this.rotmax * (float) Math.sin(pValue * this.PI2vibes));	
	}

}
