// Stand-in for AndEngine's IEntityModifier: a modifier of an IEntity, registered on an entity.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

	interface IEntityModifierListener extends IModifierListener<IEntity> {
	}
}
