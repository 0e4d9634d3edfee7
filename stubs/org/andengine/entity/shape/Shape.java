// Stand-in for AndEngine's Shape (no drawing): an entity with a vertex-buffer holder and a stored blend function.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Shape extends Entity {
	private final VertexBufferObjectManager mVertexBufferObjectManager;
	private int mBlendFunctionSource = 1; // GL_ONE
	private int mBlendFunctionDestination = 0x0303; // GL_ONE_MINUS_SRC_ALPHA

	protected Shape(final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight);
		mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}
}
