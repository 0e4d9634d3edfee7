/*
 * Application subclass that adds nothing beyond the platform's default startup.
 */
package org.zaldavik.connectFiveAndroid;

import android.app.Application;

public class NovaApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
