package org.zaldavik.connectFiveAndroid;

import org.junit.After;
import org.junit.Before;
import org.zaldavik.standin.GameServerStandIn;

/** For each test a fresh stand-in server (see ServerDriver) and the app started against it; both stopped after it. */
public abstract class ServerAppTest {
	protected GameServerStandIn server;
	protected AppDriver app;

	@Before
	public void startServerAndApp() throws Exception {
		server = ServerDriver.start();
		app = new AppDriver(false);
	}

	@After
	public void stopAppAndServer() {
		app.stop();
		server.stop();
	}
}
