// Stand-in for AndEngine's IMenuItem: an entity in a MenuScene with an ID and selection feedback.
package org.andengine.entity.scene.menu.item;

import org.andengine.entity.IEntity;

public interface IMenuItem extends IEntity {
	int getID();

	void onSelected();

	void onUnselected();
}
