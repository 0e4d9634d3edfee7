/*
 * Scale modifier that makes an entity pulse sinusoidally around the midpoint of two scales for a
 * set duration; its span value runs from 0 to the duration, so it counts elapsed seconds.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.util.modifier.IModifier;

public class PulsationModifier extends SingleValueSpanEntityModifier {
	
	private float midScale;
	private float difScales;
	private float PI2vibes;
	
	public PulsationModifier(float pDuration, float minScale, float maxScale, float vibesPerSecond) {
		super(pDuration, 0, pDuration);
		difScales = maxScale - minScale;
		midScale = minScale + difScales * 0.5f;
		PI2vibes = (float)(2f*Math.PI) * vibesPerSecond;
	}

	@Override
	public VibrateModifier deepCopy() throws DeepCopyNotSupportedException {
		throw new IModifier.DeepCopyNotSupportedException();
	}
	
	@Override
	protected void onSetInitialValue(IEntity pItem, float pSpanValue) {
		pItem.setScale(1);
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentageDone, float pSpanValue) {
		// With 0.9, 1.05 and 0.5 pulses per second, the midpoint is 0.975 and the amplitude 0.075,
		// so the scale swings between 0.9 and 1.05 once every 2 seconds.
		pItem.setScale(midScale + difScales * 0.5f * (float)Math.sin(pSpanValue * PI2vibes));
	}
}
