package org.zaldavik.connectFiveAndroid.webInteraction;

/**
 * A request to the web server failed: no connection (status 0) or the server refused it, with
 * its HTTP status and its reason as message.
 */
public class WebInteractionException extends Exception {
	private static final long serialVersionUID = 2940284162281739264L;
	private final int status;

	public WebInteractionException(int status, String message) {
		super(message);
		this.status = status;
	}

	public WebInteractionException(String message, Throwable cause) {
		super(message, cause);
		this.status = 0;
	}

	public int getStatus() {
		return status;
	}
}
