// Stand-in for AndEngine's IResolutionPolicy: how the render surface is sized (nothing is rendered).
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
