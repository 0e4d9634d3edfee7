/*
 * Exchanges game messages as newline-terminated text over an already connected Bluetooth socket.
 * startLoading starts a background thread that sends the start message and the version, then reads
 * lines and hands each to onMessageReceived until the input ends or fails. sendMessage creates its
 * writer on first use. gameStoped closes the socket, which ends the reading loop.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import org.zaldavik.connectFiveAndroid.Gamelogic;

public class Bluetooth extends Multiplayer {

	private final boolean master;
	private BluetoothSocket bluetoothSocket;
	private PrintWriter printWriter;

	public Bluetooth(BluetoothSocket bluetoothSocket, boolean master) {
		this.bluetoothSocket = bluetoothSocket;
		this.master = master;
	}

	@Override
	public void sendMessage(final String message) {
		// The writer is created lazily. If the output stream cannot be obtained, the message is
		// dropped and the next call tries again.
		if (printWriter == null) {
			try {
				printWriter = new PrintWriter(
						bluetoothSocket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		printWriter.println(message);
		printWriter.flush();
	}

	@Override
	public void startLoading() {
		Thread separateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					sendMessage(START_GAME_MESSAGE);

					// Send version.
					sendMessage(GAME_VERSION + DELIMITER + VERSION);

					// The Scanner blocks on the socket. The loop ends when the input reaches its
					// end or the read fails, including after gameStoped closes the socket.
					Scanner scanner = new Scanner(bluetoothSocket.getInputStream());

					while (scanner.hasNext()) {
						String message = scanner.nextLine();
						onMessageReceived(message);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		separateThread.start();
	}

	@Override
	public void gameStoped() {
		super.gameStoped();
		try {
			bluetoothSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setGameLogic(Gamelogic gameLogic) {
		super.setGameLogic(gameLogic);
		// Tells the game logic which side this device is, as decided when the connection was set
		// up.
		gameLogic.setMaster(master);

	}
}
