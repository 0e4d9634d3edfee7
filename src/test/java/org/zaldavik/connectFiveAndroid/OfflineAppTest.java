package org.zaldavik.connectFiveAndroid;

import org.junit.After;
import org.junit.Before;

/** For each test the app started with no web server (its requests fail at once); stopped after it. */
public abstract class OfflineAppTest {
	protected AppDriver app;

	@Before
	public void startOffline() {
		System.setProperty("c5.web.url", "http://127.0.0.1:1/");
		app = new AppDriver(false);
	}

	@After
	public void stopOffline() {
		app.stop();
		System.clearProperty("c5.web.url");
	}
}
