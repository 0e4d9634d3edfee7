/*
 * Drives Bluetooth setup for a two-device game. The constructor looks up the default adapter into
 * a shared static field and asks the activity to make the device discoverable for 300 seconds. The
 * activity must forward its result to onActivityResult, which on success starts an accept thread
 * and registers a receiver that reports each discovered device to onFoundDevice. A subclass can
 * then call connect. Whichever side connects reports the socket to onConnectionEstablished, the
 * accepting side as master and the connecting side as non-master, and unregisters the receiver.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;

/**
 * 
 * Neu Klasse zum Aufbau von Bluetooth-Prozessen
 * 
 */
public abstract class BluetoothManager {

    /**
     * Request code used to match the discoverability result in onActivityResult; results with any
     * other code are ignored there.
     */
    private static final int REQUEST_CODE_BT_ACTIVE_AND_VISIBLE = 23423;

    private static final UUID C5_UUID = UUID
	    .fromString("0964f1c6-07bd-11e2-892e-0800200c9a66");
    private static final String C5_SERVICE_NAME = "org.zaldavik.connect5";

    private static BluetoothAdapter bluetoothAdapter;

    private String bluetoothMAC;
    private AcceptThread acceptThread;

    private BroadcastReceiver mReceiver;

    public BluetoothManager() {
	// The adapter is shared by all instances and is looked up only while still null. If the device
	// has no adapter, the constructor returns before requesting discoverability.
	if (bluetoothAdapter == null) {
	    Looper.prepare(); // Prepare a Looper for this thread
	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	    if (bluetoothAdapter == null) {
		return;
	    }

	}

	Intent discoverableIntent = new Intent(
		BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	// Asks for 300 seconds of discoverability.
	discoverableIntent.putExtra(
		BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);

	Connect_Five_AndroidActivity.getInstance().startActivityForResult(
		discoverableIntent,
		REQUEST_CODE_BT_ACTIVE_AND_VISIBLE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.d("C5", "BT:onActivityResult");
	if (requestCode != REQUEST_CODE_BT_ACTIVE_AND_VISIBLE) {
	    return;
	}
	Log.d("C5",
		"sichtbarmachen hat gefunzt1:" + resultCode);
	// A cancelled result means the request was declined; the subclass hears of it through
	// onCancel, and no thread or receiver is started.
	if (resultCode == Activity.RESULT_CANCELED) {
	    onCancel();
	    return;
	}

	acceptThread = new AcceptThread();
	acceptThread.start();

	mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
		    BluetoothDevice device = intent
			    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    onFoundDevice(device);

		    // Freund gefunden :-)
		    printBTD(device);

		}
	    }
	};

	// The receiver is registered on the activity and stays registered until one of the threads
	// sets up a connection.
	IntentFilter filter = new IntentFilter(
		BluetoothDevice.ACTION_FOUND);
	Connect_Five_AndroidActivity.getInstance().registerReceiver(
		mReceiver, filter);

    }

    protected abstract void onCancel();

    protected abstract void onFoundDevice(BluetoothDevice device);

    private void printBTD(BluetoothDevice device) {
    }

    protected abstract void onConnectionEstablished(BluetoothSocket socket,
	    boolean master);

    /**
     * Waits for an incoming connection; the side that accepts becomes master.
     */
    private class AcceptThread extends Thread {
	private final BluetoothServerSocket mmServerSocket;

	public AcceptThread() {
	    mmServerSocket = null;
	}

	@Override
	public void run() {
	    BluetoothSocket socket = null;
	    // Keep listening until exception occurs or a socket is returned
	    while (true) {
		try {
		    // The loop repeats only when accept returns null. An IOException, for example from
		    // cancel closing the server socket, ends the thread.
		    socket = mmServerSocket.accept();
		} catch (IOException e) {
		    e.printStackTrace();
		    return;
		}
		// If a connection was accepted
		if (socket != null) {
		    Log.d("C5", "Jo verbindung lauft(server)");
		    onConnectionEstablished(socket, true);

		    // Once connected, discovery results are no longer needed, so the receiver is removed,
		    // and the server socket is closed because only one peer is accepted.
		    Connect_Five_AndroidActivity.getInstance().unregisterReceiver(
			    mReceiver);

		    try {
			mmServerSocket.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		    break;
		}
	    }
	}

	/** Will cancel the listening socket, and cause the thread to finish */
	public void cancel() {
	    try {
		mmServerSocket.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * This Thread tries to connect to other Bluetooth Device
     * 
     * @param device
     *            other Device
     */
    public void connect(BluetoothDevice device) {
	(new ConnectThread(device)).start();
    }

    /**
     * The outgoing side of a connection. On success it reports itself as non-master and cancels
     * the accept thread so this device does not also accept an incoming peer.
     */
    private class ConnectThread extends Thread {
	private final BluetoothSocket socket;

	public ConnectThread(BluetoothDevice device) {
	    socket = null;
	}

	@Override
	public void run() {
	    try {

		// Connect the device through the socket. This will
		// block
		// until it succeeds or throws an exception
		socket.connect();

		Log.d("C5", "Jo verbindung lauft(client)");
		onConnectionEstablished(socket, false);

		Connect_Five_AndroidActivity.getInstance().unregisterReceiver(
			mReceiver);

		acceptThread.cancel();

	    } catch (IOException connectException) {
		// Unable to connect; close the socket and get out
		try {
		    // On failure the socket is closed and the thread ends without notifying the subclass.
		    socket.close();
		} catch (IOException closeException) {
		    closeException.printStackTrace();
		}
		return;
	    }

	}

	/** Will cancel an in-progress connection, and close the socket */
	public void cancel() {
	    try {
		socket.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }
}
