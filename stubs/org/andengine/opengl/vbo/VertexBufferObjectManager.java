// Stand-in for AndEngine's VertexBufferObjectManager: an empty holder, nothing is drawn.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
