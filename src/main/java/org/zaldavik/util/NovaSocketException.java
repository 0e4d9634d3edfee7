/*
 * A SocketException that carries a second message for display in the user interface. The
 * one-argument constructor uses the same text for both messages.
 */
package org.zaldavik.util;

import java.net.SocketException;

public class NovaSocketException extends SocketException {
	private static final long serialVersionUID = 6320842366565241033L;
	private final String guiMessage;
	public NovaSocketException(String message, String guiMessage) {
		super(message);
		this.guiMessage = guiMessage;
	}
	public NovaSocketException(String message) {
		this(message,message);		
	}
	public String getGuiMessage() {
		return guiMessage;
	}

	
	

}
