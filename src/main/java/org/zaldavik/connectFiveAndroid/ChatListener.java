package org.zaldavik.connectFiveAndroid;

/**
 * Chat implements this for incoming text and also forwards sent text to another listener.
 */
public interface ChatListener {

	/**
	 * called when a chat message is received
	 * @param input the message text
	 */
	void onChatMessageRecieved(final String input);

}
