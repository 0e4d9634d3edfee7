package org.zaldavik.connectFiveAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAlertDialog;
import org.zaldavik.connectFiveAndroid.multiplayer.Online;
import org.zaldavik.standin.GameServerStandIn;

/**
 * A stand-in server for each test, the clients pointed at it; a second player's account made
 * over HTTP; text input dialogs answered as a user would.
 */
public final class ServerDriver {
	private static GameServerStandIn server;

	/**
	 * Starts a fresh stand-in on free ports (the last one stops) and points the clients at it.
	 * Drops the settings a worker of an earlier test may have made on that test's application.
	 */
	public static GameServerStandIn start() throws IOException {
		if (server != null) {
			server.stop();
		}
		Settings.onDestroy();
		server = GameServerStandIn.start(0, 0);
		System.setProperty("c5.game.server", "127.0.0.1");
		System.setProperty("c5.rsa.public", GameServerStandIn.getPublicKey());
		System.setProperty("c5.web.url", server.getWebUrl());
		Online.NOVA6_SERVER = "127.0.0.1";
		Online.DEFAULT_PORT = server.getGamePort();
		return server;
	}

	/** Registers another player, as a second device would, with the alias given and single player games won; its key and password. */
	public static String[] account(final String alias, final int wins) throws IOException {
		final String[] a = post("register", "").split("\n");
		final String login = "key=" + a[0] + "&pwd=" + a[1];
		post("setAlias", login + "&alias=" + URLEncoder.encode(alias, "UTF-8"));
		for (int i = 0; i < wins; i++) {
			post("submitGame", login + "&gameType=SinglePlayer&winner=PlayerA");
		}
		return a;
	}

	private static String post(final String name, final String form) throws IOException {
		final HttpURLConnection c = (HttpURLConnection) new URL(server.getWebUrl() + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() != 200) {
			throw new IOException(name + ": HTTP " + c.getResponseCode());
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Waits for a dialog on screen other than before (progress dialogs aside) and returns it. */
	public static AlertDialog dialog(final AlertDialog before) {
		AppDriver.waitUntil("a dialog", () -> {
			final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a dialog other than before, types text into its input unless null and clicks its positive button. Returns the dialog. */
	public static AlertDialog answer(final AlertDialog before, final String text) {
		final AlertDialog d = dialog(before);
		if (text != null) {
			((EditText) shadowOf(d).getView()).setText(text);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}
}
