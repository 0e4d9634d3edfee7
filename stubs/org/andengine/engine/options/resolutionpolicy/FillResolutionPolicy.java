// Stand-in for AndEngine's FillResolutionPolicy: the surface fills the whole view.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
