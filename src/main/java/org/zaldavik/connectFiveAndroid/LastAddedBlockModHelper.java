/*
 * Keeps one endless pulsation on whichever block was placed last by moving the same modifier
 * instance from block to block; reset stops it.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.entity.modifier.IEntityModifier;

public class LastAddedBlockModHelper {

	private Block lastAddedBlock = null;
	private IEntityModifier pulsMod;
	
	public LastAddedBlockModHelper() {
		super();
		pulsMod = new PulsationModifier(Float.MAX_VALUE, 0.9f, 1.05f, 0.5f);
	}

	public void changeLastAddedBlock(Block newLastBlock) {
		if (lastAddedBlock != null) {
			// The old block's scale goes back to 1 and the modifier is reset, so it starts from
			// its first phase on the new block.
			lastAddedBlock.unregisterEntityModifier(pulsMod);
			lastAddedBlock.setScale(1);
			pulsMod.reset();
		}

		if (newLastBlock != null)
			newLastBlock.registerEntityModifier(pulsMod);

		lastAddedBlock = newLastBlock;
	}

	public void reset() {
		changeLastAddedBlock(null);
	}
}
