// Stand-in for AndEngine's HUD (no drawing): a camera scene over the main scene; it gets touches first.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene {
	public HUD() {
		super(null);
		setBackgroundEnabled(false);
	}
}
