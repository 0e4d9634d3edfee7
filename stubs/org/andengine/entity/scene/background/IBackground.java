// Stand-in for AndEngine's IBackground (no drawing): what a scene shows behind its entities.
package org.andengine.entity.scene.background;

import org.andengine.util.adt.color.Color;

public interface IBackground {
	Color getColor();
}
